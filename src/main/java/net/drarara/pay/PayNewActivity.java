package net.drarara.pay;

/**
 * The new pay platform's screen (PaySdk.startPayByType with type "1"): the order names its
 * gateway and is paid as on PayNoViewActivity; the channel then confirms it through the new
 * platform's order query.
 */
public class PayNewActivity extends PayNoViewActivity {
}
