// Stand-in for Muneris' SDK: a message type (only declared by the app).
package muneris.android.core.messages;

public class Message
{
}
