package quarilix.mms.exceptions;

import quarilix.mms.objects.MMSUnknownCommand;

/**
 * <code>MMSUnknownCommandException</code> is thrown when an unknown 
 * server command is encountered.
 *
 */
public class MMSUnknownCommandException extends MMSUnknownObjectException {
	private MMSUnknownCommand command;
	
	/**
	 * No-arg constructor.
	 */
	public MMSUnknownCommandException() {
		super();
	}

	/**
	 * @param cmd The unknown command.
	 */
	public MMSUnknownCommandException(MMSUnknownCommand cmd) {
		// The command is kept for later inspection; the implicit no-arg super call leaves the
		// exception message null.
		setCommand(cmd);
	}

	/**
	 * Get the unknown command.
	 * @return The command
	 */
	public MMSUnknownCommand getCommand() {
		return command;
	}

	/**
	 * Set the unknown command.
	 * @param command The command.
	 */
	public void setCommand(MMSUnknownCommand command) {
		this.command = command;
	}

}
