package app.model;

/**
 * One step of an order's progress: its title, the time it usually takes, and a flag that is 1 for
 * the step an order starts on.
 */
public class StatusItem {
    public String title;
    public String eta;
    public int flag;
}
