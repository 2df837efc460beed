// Stand-in for the shop's API server (the real one is not to be had): a refusal that an Api throws;
// the server answers it as {"retCode": retCode, "errorMsg": errorMsg} with no data.
package example.shop;

public class Refusal extends Exception {
	private static final long serialVersionUID = 1L;
	public final String retCode;

	public Refusal(String retCode, String errorMsg) {
		super(errorMsg);
		this.retCode = retCode;
	}
}
