/**
 * Adds counters, an index, a total and two flags to Actor.
 */
public class UnitState extends Actor {
	int count2 = 0;
	int index;
	int total;
	boolean active2 = false;
	boolean visible = true;
}
