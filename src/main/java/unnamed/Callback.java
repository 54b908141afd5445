package unnamed;

// a listener for a sprite's events; the field gives none
public interface Callback {
}
