/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the wizard that holds
 * the bean tree, the services, the user interface, the product bean properties and the response
 * file's options, logs the beans' events and resolves the $X(...) strings they use.
 */
package com.installshield.wizard;

import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardLog;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The host of the beans. Beans are added under their ids and executed in turn.
 */
public class Wizard implements WizardLog {
    private static final String FUNCTIONS = "WPNDJL";

    private Hashtable beans = new Hashtable();
    private Hashtable services = new Hashtable();
    private Properties productProperties = new Properties();
    private Properties options = new Properties();
    private WizardUI userInterface;
    private PrintStream log = System.err;
    private String tempDirectory = System.getProperty("java.io.tmpdir");
    private String installDirectory = File.separatorChar == '\\' ? "C:\\Program Files" : "/opt";

    public Wizard() {
        services.put("fileService", new FileService());
        services.put("registryService", new RegistryService());
        services.put("productService", new ProductService(productProperties));
    }

    /**
     * Adds a bean to the tree under its id; an action is wired to this wizard.
     */
    public void addBean(String id, Object bean) {
        beans.put(id, bean);
        if (bean instanceof WizardAction) {
            ((WizardAction) bean).setWizard(this);
        }
    }

    public Object findWizardBean(String id) {
        return beans.get(id);
    }

    /**
     * Executes the action with the given id, with this wizard's user interface.
     */
    public void execute(String id) {
        ((WizardAction) findWizardBean(id)).execute(new WizardBeanEvent(userInterface));
    }

    public Object getService(String name) throws ServiceException {
        Object service = services.get(name);
        if (service == null) {
            throw new ServiceException("No such service: " + name);
        }
        return service;
    }

    public void setStatusDescription(String description) {
        logEvent(this, "msg", "Status: " + description);
    }

    /**
     * Sets the user interface; none (null) means a silent run.
     */
    public void setUserInterface(WizardUI userInterface) {
        this.userInterface = userInterface;
    }

    public void setLog(PrintStream log) {
        this.log = log;
    }

    public void setTempDirectory(String tempDirectory) {
        this.tempDirectory = tempDirectory;
    }

    public void setProductProperty(String name, String value) {
        productProperties.setProperty(name, value);
    }

    /**
     * Sets a response file option, as "-W id.property=value" would.
     */
    public void setOption(String key, String value) {
        options.setProperty(key, value);
    }

    public String getOption(String key) {
        return options.getProperty(key);
    }

    /**
     * Reads a response file: "-W id.property=value" lines become options, "-P name=value" lines
     * product bean properties; other lines are left out.
     */
    public void readResponseFile(String fileName) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (eq > 3 && (line.startsWith("-W ") || line.startsWith("-P "))) {
                    Properties values = line.startsWith("-W ") ? options : productProperties;
                    values.setProperty(line.substring(3, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes "type, source, message" to the log.
     */
    public void logEvent(Object source, String type, Object message) {
        String name = source == null ? "" : source.getClass().getName();
        log.println(type + ", " + name.substring(name.lastIndexOf('.') + 1) + ", " + message);
    }

    /**
     * Resolves the $W, $P, $N, $D, $J and $L functions in the text, innermost first, each
     * argument trimmed; text outside them stays as it is, and null stays null.
     */
    public String resolveString(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        int pos = 0;
        int start;
        while ((start = findFunction(text, pos)) >= 0) {
            int end = closingParenthesis(text, start + 2);
            if (end < 0) {
                break;
            }
            out.append(text.substring(pos, start));
            out.append(call(text.charAt(start + 1), arguments(text.substring(start + 3, end))));
            pos = end + 1;
        }
        return out.append(text.substring(pos)).toString();
    }

    private static int findFunction(String text, int from) {
        for (int i = text.indexOf('$', from); i >= 0 && i + 2 < text.length(); i = text.indexOf('$', i + 1)) {
            if (FUNCTIONS.indexOf(text.charAt(i + 1)) >= 0 && text.charAt(i + 2) == '(') {
                return i;
            }
        }
        return -1;
    }

    private static int closingParenthesis(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            if (text.charAt(i) == '(') {
                depth++;
            } else if (text.charAt(i) == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits at the commas outside nested parentheses, and resolves each argument.
     */
    private String[] arguments(String text) {
        Vector args = new Vector();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                args.add(resolveString(text.substring(start, i)).trim());
                start = i + 1;
            }
        }
        return (String[]) args.toArray(new String[args.size()]);
    }

    private String call(char function, String[] args) {
        if (function == 'W') {
            return wizardValue(args[0]);
        } else if (function == 'P') {
            String location = productProperties.getProperty("installLocation");
            if ("absoluteInstallLocation".equals(args[0]) && location != null) {
                return new File(location).getAbsolutePath();
            }
            return productProperties.getProperty(args[0], "");
        } else if (function == 'N') {
            String separator = args.length > 1 ? args[1] : File.separator;
            StringBuffer path = new StringBuffer();
            for (int i = 0; i < args[0].length(); i++) {
                char c = args[0].charAt(i);
                path.append(c == '/' || c == '\\' ? separator : String.valueOf(c));
            }
            return path.toString();
        } else if (function == 'D') {
            return "temp".equals(args[0]) ? tempDirectory : "install".equals(args[0]) ? installDirectory : "";
        } else if (function == 'J') {
            return System.getProperty(args[0], "");
        }
        return message(args);
    }

    /**
     * The bean's getter or the panel's field; else the response file's option; else "".
     */
    private String wizardValue(String key) {
        int dot = key.indexOf('.');
        Object bean = dot < 0 ? null : beans.get(key.substring(0, dot));
        String property = key.substring(dot + 1);
        if (bean instanceof UserInputPanel) {
            UserInputField[] fields = ((UserInputPanel) bean).getFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals(property)) {
                    return fields[i].getValue();
                }
            }
        } else if (bean != null && property.length() > 0) {
            try {
                Method getter = bean.getClass().getMethod("get" + property.substring(0, 1).toUpperCase() + property.substring(1), new Class[0]);
                Object value = getter.invoke(bean, new Object[0]);
                return value == null ? "" : value.toString();
            } catch (NoSuchMethodException e) {
                // not a property of the bean: the response file may hold it
            } catch (Exception e) {
                logEvent(this, "err", "Cannot read " + key + ": " + e);
            }
        }
        return options.getProperty(key, "");
    }

    private String message(String[] args) {
        String text;
        try {
            text = ResourceBundle.getBundle(args[0]).getString(args[1]);
        } catch (MissingResourceException e) {
            logEvent(this, "err", "No message " + args[1] + " in " + args[0]);
            return args[1];
        }
        String[] values = new String[args.length - 2];
        System.arraycopy(args, 2, values, 0, values.length);
        return MessageFormat.format(text, values);
    }
}
