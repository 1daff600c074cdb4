// Stand-in for the Android data binding runtime's DataBindingComponent, which no registry here
// serves. The app declares no instance binding adapters, so the component has no members.
package android.databinding;

/**
 * Holds the instance binding adapters of the app; bindings here are made with a null component.
 */
public interface DataBindingComponent {
}
