/*
 * An IOException subtype that adds no fields or constructors of its own.
 */
package com.dalnorix.library.player.exo;

import java.io.IOException;

public final class PlayerIOException extends IOException {

}
