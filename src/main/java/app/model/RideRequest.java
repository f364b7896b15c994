package app.model;

/**
 * A ride asked for on the ride map: who asks, where from and to, the instructions, and the route's
 * duration and distance in metres.
 */
public class RideRequest {
    public String phone;
    public String email;
    public String pickUp;
    public String destination;
    public String comment;
    public String duration;
    public long timestamp;
    public int distance;
}
