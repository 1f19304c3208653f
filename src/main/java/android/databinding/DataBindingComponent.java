package android.databinding;

/**
 * The component the data binding library passes to bindings. The app declares no binding adapters
 * that need one, so it has no members.
 */
public interface DataBindingComponent {
}
