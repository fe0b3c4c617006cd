package ayar.oktay.http;

/**
 * Holds one name and value pair that Http.post sends as a form field.
 */
public class PostItem {
    public final String parameter;
    public final String value;

    public PostItem(String parameter, String value) {
        this.parameter = parameter;
        this.value = value;
    }
}
