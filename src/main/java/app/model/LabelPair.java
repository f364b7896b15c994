/*
 * Holds two strings set by the constructor and read through getters; code in the same package can
 * also reach the fields directly.
 */
package app.model;

public class LabelPair {
    String first;
    String second;

    public LabelPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
