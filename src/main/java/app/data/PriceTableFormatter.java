/*
 * Writes the total, discount, tax, subtotal and shipping into the text views of a price table,
 * leaving blank any amount that is zero.
 */
package app.data;

import android.widget.TableLayout;
import android.widget.TextView;

import gmin.app.reservations.dds.free.R;

public class PriceTableFormatter {

    public void showTotals(TableLayout layout, String  currency, double tot, double disc, double tax, double ship) {

        final String spaceStr = " ";

        String currencyStr = spaceStr + currency;
        String decimalsFormat = "    " + "%.2f" + " %s";

        // Whole amounts drop the decimals: 12.0 with EUR gives "    12  EUR", and 12.5 gives "
        // 12.50  EUR". The double space comes from the format plus the leading space in
        // currencyStr; the decimal separator follows the default locale.
        String wholePriceFormat = (tot % 1.0) != 0.0? decimalsFormat: "    "+ "%.0f" + " %s";
        if(tot == 0.0)
            ((TextView)layout.findViewById(R.id.text_tot)).setText("");
        else
            ((TextView)layout.findViewById(R.id.text_tot)).setText(String.format(wholePriceFormat, tot, currencyStr));

        String percentFormat = "";
        String discString = "";
        if(disc != 0.0) {
            // The discount's share of the total, so 5 of 20 gives 25 and "( 25% )". A share over
            // 100 is capped at 100, including the infinity that a positive discount on a zero
            // total produces.
            double discPercent = 100 * disc/tot;
            String discPercentStr = "";

            if(discPercent >  100)
                discPercent = 100.0;

            if((discPercent % 1.0) != 0.0)
                percentFormat = "%.1f";
            else
                percentFormat = "%.0f";
            discPercentStr = "( " + String.format(percentFormat, discPercent) + "%" + " )";

            wholePriceFormat = (disc % 1.0) != 0.0? decimalsFormat: "    "+ "%.0f" + " %s";
            discString = discPercentStr +  String.format(wholePriceFormat, disc, currencyStr);

            ((TextView)layout.findViewById(R.id.text_dis)).setText(discString);
        }else
            ((TextView)layout.findViewById(R.id.text_dis)).setText("");

        if(tax == 0.0)
            ((TextView)layout.findViewById(R.id.text_tax)).setText("");
        else {
            wholePriceFormat = (tax % 1.0) != 0.0? decimalsFormat: "    "+ "%.0f" + " %s";
            ((TextView)layout.findViewById(R.id.text_tax)).setText(String.format(wholePriceFormat, tax, currencyStr));
        }
        // The subtotal is what remains after discount and tax, so 20 - 5 - 3 = 12; it turns
        // negative when those exceed the total.
        tot = tot - disc - tax; // subtotal

        if(tot == 0.0)
            ((TextView)layout.findViewById(R.id.text_sub)).setText("");
        else {
            wholePriceFormat = (tot % 1.0) != 0.0? decimalsFormat: "    "+ "%.0f" + " %s";
            ((TextView)layout.findViewById(R.id.text_sub)).setText(String.format(wholePriceFormat, tot, currencyStr));
        }

        if(ship == 0.0)
            ((TextView)layout.findViewById(R.id.text_shipping_ch)).setText("");
        else {
            wholePriceFormat = (ship % 1.0) != 0.0? decimalsFormat: "    "+ "%.0f" + " %s";
            ((TextView)layout.findViewById(R.id.text_shipping_ch)).setText(String.format(wholePriceFormat, ship, currencyStr));
        }
    }
}
