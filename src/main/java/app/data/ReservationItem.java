/*
 * Immutable value holder whose five fields are set once in the constructor and only read back
 * through getters.
 */
package app.data;

// One calculated line of a reservation cost breakdown
public class ReservationItem {
    private String title;
    private String description;
    private double amount;
    /**
     * ItemQuery stores the entry id here, or -1 for its total line.
     */
    private long id;
    /**
     * ItemQuery stores the billed unit count here, cast to int.
     */
    private int count;

    public ReservationItem(String title, String description, double amount, long id, int count) {
        this.title = title;
        this.description = description;
        this.amount = amount;
        this.id = id;
        this.count = count;
    }

    public double getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
