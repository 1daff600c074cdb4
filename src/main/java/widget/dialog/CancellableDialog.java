package widget.dialog;

/**
 * A dialog that CancelClickListener can cancel.
 */
public interface CancellableDialog {
    void cancel();
}
