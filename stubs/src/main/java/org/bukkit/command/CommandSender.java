// Stand-in for the Paper API's CommandSender: whoever runs a command and reads its answer.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {

    @Override
    void sendMessage(Component message);

    boolean hasPermission(String permission);

    String getName();
}
