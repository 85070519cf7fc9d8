package views;

import android.content.Context;
import android.widget.Button;

/** A resource (service) row header, in the grid and in the resources list. */
public class ServiceButton extends Button {

    public long serviceId;

    public ServiceButton(Context context, long serviceId) {
        super(context);
        this.serviceId = serviceId;
    }
}
