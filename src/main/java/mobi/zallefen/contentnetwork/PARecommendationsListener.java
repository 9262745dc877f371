package mobi.zallefen.contentnetwork;

/**
 * Callbacks for ZalleFen.getRecommendations. A failure still delivers a response carrying the
 * error message.
 */
public interface PARecommendationsListener {
	public void onZalleFenRecommendationsSuccess(PARecommendationsResponse response);
	public void onZalleFenRecommendationsFailure(PARecommendationsResponse response);
}
