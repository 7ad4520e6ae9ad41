// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/** The console: every permission; its messages print as [console] lines. */
final class Console implements CommandSender {

    private final Servidor servidor;

    Console(Servidor servidor) {
        this.servidor = servidor;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permissao) {
        return true;
    }

    @Override
    public void sendMessage(Component mensagem) {
        servidor.imprimir("[console] " + Servidor.texto(mensagem));
    }
}
