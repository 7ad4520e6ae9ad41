// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

/** A snapshot of a sign: its front text and wax, written back by update. */
final class Placa implements Sign, SignSide {

    private final Bloco bloco;
    private final Dados dado;
    private final Component[] linhas;
    private boolean encerada;

    Placa(Bloco bloco, Dados dado) {
        this.bloco = bloco;
        this.dado = dado;
        Component[] escritas = bloco.mundo().texto(bloco.x(), bloco.y(), bloco.z());
        this.linhas = escritas != null ? escritas : new Component[] {
            Component.empty(), Component.empty(), Component.empty(), Component.empty()};
        this.encerada = bloco.mundo().encerada(bloco.x(), bloco.y(), bloco.z());
    }

    @Override
    public SignSide getSide(Side lado) {
        // Asking for the back side throws in this stub, unlike Bukkit, where getSide(Side.BACK)
        // gives the sign's back text.
        if (lado != Side.FRONT) {
            throw new UnsupportedOperationException("o servidor so guarda a frente das placas");
        }
        return this;
    }

    @Override
    public void line(int indice, Component linha) {
        linhas[indice] = linha;
    }

    @Override
    public void setWaxed(boolean encerada) {
        this.encerada = encerada;
    }

    @Override
    public boolean update(boolean forcar, boolean fisica) {
        if (!forcar && bloco.getType() != dado.getMaterial()) {
            return false;
        }
        bloco.mundo().por(bloco.x(), bloco.y(), bloco.z(), dado);
        bloco.mundo().escrever(bloco.x(), bloco.y(), bloco.z(), linhas, encerada);
        return true;
    }
}
