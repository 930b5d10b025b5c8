/*
 * Holds the status code and optional message that a command call returns; the one-argument
 * constructor leaves the message null.
 */
package command;

/**
 * What a command call gave: status 0 = handed to the link, 1 = refused or failed (message says
 * why), 16 = service not bound, 32 = no link, 48 = no device.
 */
public class CommandResult {
    public int status;
    public String message;

    public CommandResult(int status) {
        this(status, null);
    }

    public CommandResult(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
