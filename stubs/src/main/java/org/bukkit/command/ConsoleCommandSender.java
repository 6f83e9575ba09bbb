// Stand-in for the Paper API's ConsoleCommandSender: the server console, which holds every permission.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print("[Console] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
