package views;

import android.content.Context;
import android.widget.TextView;

/** A customer's row label; customerId is the customer's record id. */
public class CustomerItemView extends TextView {

    public long customerId;

    public CustomerItemView(Context context, long customerId) {
        super(context);
        this.customerId = customerId;
    }
}
