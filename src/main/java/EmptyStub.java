/**
 * Holds no state or behaviour; its only constructor just calls super.
 */
public class EmptyStub {

	public EmptyStub() {
		super();
	}
}
