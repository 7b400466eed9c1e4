/*
 * Adapts a list of strings to a Spinner, using the platform's simple layouts for the closed item
 * and for the drop-down rows.
 */
package ocm.jawaher.iptv.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SpinnerCountryAdapter extends ArrayAdapter<String> {
    public SpinnerCountryAdapter(Context context, List<String> countries) {
        super(context, android.R.layout.simple_spinner_item, countries);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
