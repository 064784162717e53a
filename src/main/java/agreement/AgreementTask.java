package agreement;

/**
 * Applies the data-collection choice made with the agreement.
 */
public class AgreementTask implements Runnable {

    public final AgreementController agreement;
    public final boolean enable;

    public AgreementTask(AgreementController agreement, boolean enable) {
        this.agreement = agreement;
        this.enable = enable;
    }

    @Override
    public void run() {
        agreement.repository.setChoice(enable);
        agreement.repository.update();
    }
}
