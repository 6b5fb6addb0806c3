/*
 * Helpers that let tests act on Jester's Swing windows from the test thread. edt runs a task on
 * the event dispatch thread and hands its result back, and each lookup or click here goes through
 * it or through await, which polls such a lookup until it yields something. Lookups walk component
 * trees depth first, in the order children were added, and return the first match. Buttons that
 * open a modal dialog are clicked with clickLater, and the dialog that opens is then handled with
 * answer or choose. The other helpers read private fields, point user.home at a temporary folder
 * and open the main window.
 */
package nrs.jester;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives Jester's windows the way a user would, from the test thread. */
final class Gui {
    private Gui() {}

    /**
     * When already on the event dispatch thread the task runs directly, since invokeAndWait would
     * throw there; otherwise the caller blocks until it has run there. A checked exception from
     * the task is caught on that thread, carried back and rethrown here wrapped in a
     * RuntimeException, so a failing probe fails the test instead of being lost on the other
     * thread.
     */
    static <T> T edt(Callable<T> task) {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    error.set(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (error.get() != null) throw new RuntimeException(error.get());
        return result.get();
    }

    static void edt(Runnable task) {
        // Gives a task without a result the same path, returning null.
        edt(() -> { task.run(); return null; });
    }

    /** Clicks without waiting, for buttons that open a modal dialog. */
    static void clickLater(AbstractButton button) {
        // doClick run on the event thread would block until a modal dialog closes, so queuing it
        // leaves the test thread free to find and answer that dialog.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Polls the probe on the event thread every 50 ms for up to 30 seconds. A result counts as
     * ready when it is neither null nor Boolean.FALSE, so a probe may return either a found
     * component or a boolean condition.
     */
    static <T> T await(String what, Callable<T> probe) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            T value = edt(probe);
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so the return below is reached by no path and only satisfies the compiler.
        fail("Timed out waiting for " + what);
        return null;
    }

    /**
     * Each child is tested before its own children, so a match higher up or earlier among siblings
     * wins. The root itself is never tested, and null means nothing matched.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a showing component of this type in any window, such as a dialog's. */
    static <T extends Component> T awaitShowing(Class<T> type, Predicate<T> test) {
        return await(type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                // Both the window and the component must be showing, so a hidden component left in
                // an open window is skipped.
                T found = find(w, type, c -> c.isShowing() && test.test(c));
                if (found != null) return found;
            }
            return null;
        });
    }

    static JDialog awaitDialog(String title) {
        return await(title, () -> {
            for (Window w : Window.getWindows()) {
                // The title must match exactly; the first showing dialog in Window.getWindows
                // order is returned.
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            return null;
        });
    }

    /** The text fields of a window in their order, less those inside combo boxes. */
    static List<JTextField> textFields(Container root) {
        List<JTextField> all = new ArrayList<>();
        // The predicate adds each field and returns the negation of add, which is false for an
        // ArrayList, so find never stops early, visits the whole tree and the list fills in
        // traversal order. A field whose parent is a combo box, the editor of an editable combo,
        // is left out.
        edt(() -> find(root, JTextField.class, f -> !(f.getParent() instanceof JComboBox) && !all.add(f)));
        return all;
    }

    static AbstractButton button(Container root, String text) {
        return edt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
    }

    static JMenuItem menuItem(Jester jester, String text) {
        return edt(() -> {
            // A null menu at an index is skipped; the first item with the text, taking menus in
            // menu bar order, is returned.
            for (int i = 0; i < jester.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = jester.getJMenuBar().getMenu(i);
                JMenuItem found = menu == null ? null : menuItem(menu, text);
                if (found != null) return found;
            }
            return null;
        });
    }

    /**
     * Submenus are searched recursively where they stand; a JMenu itself is never returned, even
     * when its own text matches.
     */
    private static JMenuItem menuItem(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                JMenuItem found = menuItem((JMenu) c, text);
                if (found != null) return found;
            } else if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    /** Waits for a message or confirm dialog, presses one of its buttons and returns its message. */
    static String answer(String buttonText) {
        JOptionPane pane = awaitShowing(JOptionPane.class, p -> true);
        // The message is read before the button is pressed, since the pane goes with its dialog;
        // String.valueOf also turns a message that is not text into text.
        String message = String.valueOf(pane.getMessage());
        edt(() -> button(pane, buttonText).doClick());
        return message;
    }

    /** Waits for a file chooser and approves the given file in it. */
    static JFileChooser choose(File file) {
        JFileChooser chooser = awaitShowing(JFileChooser.class, c -> true);
        edt(() -> {
            // approveSelection closes the chooser as if its approve button were pressed, so the
            // code that opened it goes on with this file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        return chooser;
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, so the field must be
            // declared there and not in a superclass; a wrong name surfaces as a RuntimeException.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static String status(Jester jester) {
        return edt(() -> ((JTextArea) field(jester, "status")).getText());
    }

    /** Points user.home at a new empty folder, so that no real profile or preference is read. */
    static File newHome() throws IOException {
        File home = Files.createTempDirectory("jester-home").toFile();
        // Only code that reads user.home after this call sees the new folder, so tests call this
        // before starting a window.
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /** Builds and shows the main window as Jester.main does. */
    static Jester start(String definitionFile) {
        return edt(() -> {
            Jester jester = new Jester("Java Stored Procedure Tester (Jester)", definitionFile);
            jester.pack();
            jester.setVisible(true);
            return jester;
        });
    }

    static File resource(String name) {
        try {
            // The name is resolved from the root of the class path, and new File of a URI needs a
            // file URI, so the resource must sit in a folder and not inside a jar.
            return new File(Gui.class.getResource("/" + name).toURI());
        } catch (java.net.URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
