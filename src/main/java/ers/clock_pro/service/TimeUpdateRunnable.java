package ers.clock_pro.service;

/**
 * Receives the current time from TimeUpdater as "day,date,time", e.g. "Monday,17 December 2024,14:05:09".
 */
public interface TimeUpdateRunnable {
    void timeUpdated(String time);
}
