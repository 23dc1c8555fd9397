package quarilix.mms.test.servergui;

import java.io.Serializable;

import quarilix.mms.objects.MMSCommand;

/**
 * This interface represents a class that transforms an MMSCommand.
 * @see MMSCommand
 */
public interface MMSCommandTransformer extends Serializable {
	/**
	 * Implementations change the given command in place; nothing is returned.
	 */
	public void transform(MMSCommand cmd);
}
