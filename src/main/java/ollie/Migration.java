/*
 * Describes a schema migration as SQL statements plus a version; compareTo orders migrations by
 * ascending version.
 */
package ollie;

@ollie.internal.Migration
public abstract class Migration implements Comparable<Migration> {

	public abstract String[] getStatements();
	public abstract int getVersion();

	@Override
	public int compareTo(Migration other) {
		return Integer.compare(this.getVersion(), other.getVersion());
	}
}
