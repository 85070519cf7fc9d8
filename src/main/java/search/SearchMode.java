package search;

/**
 * What a reservation search matches on: a customer, free text, a resource (service) or a staff
 * group.
 */
public enum SearchMode {
    BY_USER,
    BY_TEXT,
    BY_SERVICE,
    BY_GROUP
}
