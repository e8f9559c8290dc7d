package ers.clock_pro.schedule_objects;

/**
 * Data holder for one public holiday. Day, month and year are kept as the text the server sends.
 */
public class Holiday {
    private long tnaHolidayId = 0;
    private String day = "";
    private String month = "";
    private String year = "";
    private String description = "";

    public void setTnaHolidayId(long tnaHolidayId) {
        this.tnaHolidayId = tnaHolidayId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
