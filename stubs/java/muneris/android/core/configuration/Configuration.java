// Stand-in for Muneris' SDK: the configuration the app hands it.
package muneris.android.core.configuration;

public interface Configuration
{
	String getApiKey();

	String getBundleConfiguration();
}
