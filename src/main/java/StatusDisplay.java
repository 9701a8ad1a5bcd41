/**
 * The type of the agents' status fields; no agent calls a member of it.
 */
public interface StatusDisplay {
}
