package mobi.zallefen.us.pushappsnews.models.api;

import java.util.List;

/**
 * This is the model class for POST /publishers/updateDeviceSelection in the API
 */
public class UpdateDeviceSelectionRequest {
    /**
     * The selected publishers IDs
     */
    public List<String> selected_publishers;

    /**
     * The device ID
     */
    public String device_id;
}
