package unnamed;

/**
 * The texts of the result scene, formatted with the rating (the year the game ended in).
 */
final class Messages {
    static final String[] results = {
        "The skull took the harvest in year %d. Plant again and keep it back longer.",
        "You held the skull off until year %d. The village ate well in those years.",
        "Year %d was your last. Your fields fed the village for a generation.",
        "The fields stayed green until year %d. The village sings of your harvests.",
    };
}
