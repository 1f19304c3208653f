/*
 * Error wrapper with a numeric code and a message; error is non-null on a newly built instance.
 */
package uz.asdgroup.spot.storage.models;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ModelError {
    public ApiError error = new ApiError();

    @SuppressWarnings("SpellCheckingInspection")
    public static class ApiError {
        public int code;
        public String message;
    }
}
