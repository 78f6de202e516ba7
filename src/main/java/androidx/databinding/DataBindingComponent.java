package androidx.databinding;

/**
 * The binding component the data-binding runtime passes to every binding. No layout of the app
 * uses instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
