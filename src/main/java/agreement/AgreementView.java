package agreement;

/**
 * The agreement screen, as seen by its presenter.
 */
public interface AgreementView {
}
