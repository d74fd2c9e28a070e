package com.albedor.data;

import com.albedor.utils.DateTimeUtils;

import java.util.Date;

/**
 * The mode field and the logtype argument share one scale: LOG_ALL mode prints every message,
 * while LOG_REGISTRY and LOG_SQL modes print only messages of their own type.
 */
public class SfConfig {

    /**
     * No se muestra ninguna traza
     */
    public static final int LOG_NONE = 0;
    /**
     * Se muestran todas las trazas
     */
    public static final int LOG_ALL = 1;
    /**
     * Se muestran solo las trazas de tipo registro
     */
    public static final int LOG_REGISTRY = 2;
    /**
     * Se muestran las sentencias SQL y los errores de conexión
     */
    public static final int LOG_SQL = 3;

    private static SfConfig sfconfig = null;

    private int debugmode = LOG_NONE;

    /**
     * Constructor privado. Se usa el patrón singleton.
     */
    private SfConfig() {
    }

    /**
     * Obtiene la instancia de la clase SfConfig.
     *
     * @return La instancia de la clase SfConfig.
     */
    public static SfConfig getInstance() {
        if (sfconfig == null) {
            sfconfig = new SfConfig();
        }
        return sfconfig;
    }

    /**
     * Indica si la opción de depuración está activa.
     *
     * @return True si la opción de depuración está activa False en otro caso.
     */
    public boolean isDebug() {
        // Any mode above LOG_NONE counts as debug, so LOG_REGISTRY and LOG_SQL also enable the
        // deprecated println(String).
        return debugmode > LOG_NONE;
    }

    /**
     * Establece la opción de depuración.
     *
     * @param debug True si la opción de depuración proporciona información false
     * en otro caso.
     * @deprecated
     */
    @Deprecated
    public void setDebug(boolean debug) {
        if (debug) {
            debugmode = LOG_ALL;
        } else {
            debugmode = LOG_NONE;
        }
    }

    /**
     * Any int is accepted. Values outside 0 to 3 print nothing through println(int, String), yet
     * isDebug still reports positive ones as active.
     */
    public void debugMode(int mode) {
        debugmode = mode;
    }

    /**
     * A message tagged LOG_ALL is shown only in LOG_ALL mode, because the other modes match on
     * their own type alone.
     */
    public void println(int logtype, String t) {
        if (debugmode == LOG_NONE) {
            return;
        }
        if (debugmode == LOG_ALL) {
            System.out.println(DateTimeUtils.dateToStringISO8601(new Date()) + " " + t);
            return;
        }
        if ((debugmode == LOG_REGISTRY) && logtype == LOG_REGISTRY) {
            System.out.println(DateTimeUtils.dateToStringISO8601(new Date()) + " " + t);
            return;
        }
        if ((debugmode == LOG_SQL) && logtype == LOG_SQL) {
            System.out.println(DateTimeUtils.dateToStringISO8601(new Date()) + " " + t);
            return;
        }
    }

    /**
     * Muestra un mensaje si la opción de depuración está activa.
     *
     * @param t El mensaje a mostrar.
     * @deprecated
     */
    @Deprecated
    public void println(String t) {
        if (isDebug()) {
            System.out.println(t);
        }
    }

}
