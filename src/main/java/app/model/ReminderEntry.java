/*
 * Holds one parsed entry group. id is fixed, while amount and price can be changed in place
 * through the setters.
 */
package app.model;

/**
 * One "id:amount[:price]" group of a record's entry list: the item id, its amount and its price
 * (-1 when no price was given).
 */
public class ReminderEntry {

    private long id;
    private int amount;
    /**
     * -1 marks a group given without a price, so checks must compare against -1, not zero.
     */
    private double price;

    public ReminderEntry(long id, int amount, double price) {
        this.id = id;
        this.amount = amount;
        this.price = price;
    }

    public long getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
