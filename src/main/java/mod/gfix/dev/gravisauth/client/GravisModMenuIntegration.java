package mod.gfix.dev.gravisauth.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Adds the GravisAuth entry point to Mod Menu's settings screen. */
@Environment(EnvType.CLIENT)
public final class GravisModMenuIntegration implements ModMenuApi {

    /**
     * Mod Menu passes the current screen, which becomes the parent that Done returns to.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return GravisModMenuScreen::new;
    }
}
