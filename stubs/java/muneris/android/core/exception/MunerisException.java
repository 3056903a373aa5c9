// Stand-in for Muneris' SDK: its exception type.
package muneris.android.core.exception;

public class MunerisException extends Exception
{
}
