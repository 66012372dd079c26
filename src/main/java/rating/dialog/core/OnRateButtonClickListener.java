package rating.dialog.core;

/**
 * Told which rate-dialog button was pressed, as DialogInterface.BUTTON_POSITIVE (rate),
 * BUTTON_NEUTRAL (later) or BUTTON_NEGATIVE (no).
 */
public interface OnRateButtonClickListener {
    void onButtonClick(int which);
}
