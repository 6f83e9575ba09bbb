// Stand-in for the Paper API's Event: what listeners are called with.
package org.bukkit.event;

public abstract class Event {
}
