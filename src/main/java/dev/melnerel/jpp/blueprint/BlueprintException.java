/*
 * An unchecked exception carrying a BlueprintReason and its arguments. The message is the reason
 * name followed by the arguments separated by commas, and langKey forwards to the reason for
 * translated text.
 */
package dev.melnerel.jpp.blueprint;

import java.util.Arrays;
import java.util.Objects;

public class BlueprintException extends RuntimeException {
    private final BlueprintReason reason;
    private final Object[] args;

    public BlueprintException(BlueprintReason reason, Object... args) {
        super(buildMessage(reason, args));
        this.reason = Objects.requireNonNull(reason, "reason");
        // The arguments are copied, so the caller can reuse the array; a null varargs array is
        // stored as empty.
        this.args = args == null ? new Object[0] : Arrays.copyOf(args, args.length);
    }

    public BlueprintException(Throwable cause, BlueprintReason reason, Object... args) {
        super(buildMessage(reason, args), cause);
        this.reason = Objects.requireNonNull(reason, "reason");
        this.args = args == null ? new Object[0] : Arrays.copyOf(args, args.length);
    }

    /**
     * For example, STATELIST_LENGTH with the arguments 23 and 24 gives "STATELIST_LENGTH 23, 24";
     * with no arguments the message is the reason name alone.
     */
    private static String buildMessage(BlueprintReason reason, Object[] args) {
        StringBuilder sb = new StringBuilder(reason.name());
        if (args != null && args.length > 0) {
            sb.append(' ');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(args[i]);
            }
        }
        return sb.toString();
    }

    public BlueprintReason reason() {
        return reason;
    }

    public Object[] args() {
        // Returns a copy, so callers cannot change the stored arguments.
        return Arrays.copyOf(args, args.length);
    }

    public String langKey() {
        return reason.langKey();
    }
}
