package unnamed;

/**
 * Holds a weight and a duration that shrinks as the year grows,
 * but never below 2000.
 */
public final class Milestone {
    float weight;
    int duration;
    
    Milestone(float weight, int year) {
        this.weight = weight;
        // Year 4 gives 10000, year 8 gives 6000, and year 12 or later gives 2000. Years below 4
        // give more than 10000; year 0 gives 14000.
        this.duration = Math.max(2000, 10000 - 1000 * (year - 4));
    }
}
