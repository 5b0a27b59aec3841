/*
 * Converts values between a model type D and its stored form S.
 */
package ollie;

@ollie.internal.TypeAdapter
public abstract class TypeAdapter<D, S> {

	public abstract D deserialize(S data);

	public abstract S serialize(D data);
}
