package unnamed;

/**
 * Holds a weight and a duration that shrinks as the count grows,
 * but never below 2000.
 */
public final class Milestone {
    float weight;
    int duration;
    
    Milestone(float weight, int milestoneCount) {
        this.weight = weight;
        // Count 4 gives 10000, count 8 gives 6000, and count 12 or more gives 2000. Counts below 4
        // give more than 10000; count 0 gives 14000.
        this.duration = Math.max(2000, 10000 - 1000 * (milestoneCount - 4));
    }
}
