package listeners;

/**
 * Told when the user picks another time range on the slider.
 */
public interface TimeSliderListener {
    void onTimeSliderValueChanged(int value);
}
