package mobi.zallefen.contentnetwork.utils;

import mobi.zallefen.us.pushappsnews.utils.SharedData;

/**
 * The SDK's name for the app's preferences store; both read and write the same values.
 */
public class PASharedData extends SharedData {
}
