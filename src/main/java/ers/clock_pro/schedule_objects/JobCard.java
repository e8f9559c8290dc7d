/*
 * Mutable bean holding one scheduled job card: its ids, a reference and description, a scheduled
 * start and duration, company name and address, two drive ids and a ticket reference. Every field
 * starts at zero or the empty string. Callers fill it one field at a time through the setters
 * after using the no-argument constructor.
 */
package ers.clock_pro.schedule_objects;

public class JobCard {
    /**
     * Stays 0 until setTicketJobCardId is called, because no constructor takes values.
     */
    private long ticketJobCardId = 0;
    private String jobcardReference = "";
    private String jobDescription = "";
    /**
     * The class does not fix the unit of this value or of scheduledDuration; it stores whatever
     * the caller passes in.
     */
    private long scheduledDateTime = 0;
    private int scheduledDuration = 0;
    private String companyName = "";
    private String companyAddress = "";
    private String googleFileId = "";
    private String googleDriveId = "";
    private String ticketRefNumber = "";

    /**
     * Leaves every field at its declared default, so code that reads a card before filling it gets
     * 0 and "" rather than null.
     */
    public JobCard() {
    }

    public long getTicketJobCardId() {
        return ticketJobCardId;
    }

    public void setTicketJobCardId(long ticketJobCardId) {
        this.ticketJobCardId = ticketJobCardId;
    }

    public String getJobcardReference() {
        return jobcardReference;
    }

    public void setJobcardReference(String jobcardReference) {
        this.jobcardReference = jobcardReference;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    /**
     * The parameter is named description but is stored in jobDescription, which getJobDescription
     * returns unchanged.
     */
    public void setJobDescription(String description) {
        this.jobDescription = description;
    }

    public long getScheduledDateTime() {
        return scheduledDateTime;
    }

    public void setScheduledDateTime(long scheduledDateTime) {
        this.scheduledDateTime = scheduledDateTime;
    }

    public int getScheduledDuration() {
        return scheduledDuration;
    }

    public void setScheduledDuration(int scheduledDuration) {
        this.scheduledDuration = scheduledDuration;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getGoogleFileId() {
        return googleFileId;
    }

    public void setGoogleFileId(String googleFileId) {
        this.googleFileId = googleFileId;
    }

    public String getGoogleDriveId() {
        return googleDriveId;
    }

    public void setGoogleDriveId(String googleDriveId) {
        this.googleDriveId = googleDriveId;
    }

    public String getTicketRefNumber() {
        return ticketRefNumber;
    }

    public void setTicketRefNumber(String ticketRefNumber) {
        this.ticketRefNumber = ticketRefNumber;
    }
}
