/*
 * Holds one answer to a recommendations request: a status code, an error message, the
 * recommendations and the answer's id. The class is a plain mutable holder, and the list reference
 * is stored and returned as given. Below Android 3.0, ZalleFen builds a failure response with
 * status 0, an error text, an empty list and an empty id.
 */
package mobi.zallefen.contentnetwork;

import java.util.ArrayList;

public class PARecommendationsResponse {
	private int statusCode;
	private String errorMessage;
	private ArrayList<PARecommendation> recommendations;
	/**
	 * showPushNotificationWithRecommendation puts this id into the "not_id" extra, and PAActivity
	 * reports it with each click as recommendationsId.
	 */
	private String recommendationResponseId;
	
	public PARecommendationsResponse(int statusCode, String errorMessage, ArrayList<PARecommendation> recommendations, String recommendationresponseId) {
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
		this.recommendations = recommendations;
		this.recommendationResponseId = recommendationresponseId;
	}

	public ArrayList<PARecommendation> getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(ArrayList<PARecommendation> recommendations) {
		this.recommendations = recommendations;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getRecommendationResponseId() {
		return recommendationResponseId;
	}

	public void setRecommendationResponseId(String recommendationResponseId) {
		this.recommendationResponseId = recommendationResponseId;
	}
}
