/*
 * Replaces each %s in a template, left to right, with the next argument's string form. Leftover
 * arguments are appended in square brackets, and leftover placeholders stay literal.
 */
package app.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TemplateFormat {
  public static String formatTemplate(String template, Object... args) {
    int i;
    for (i = 0; i < args.length; i++) {
      // Converted values are written back into args, so an array passed in directly is changed.
      args[i] = lenientToString(args[i]);
    }

    // substitute the arguments into the '%s' placeholders
    StringBuilder builder = new StringBuilder(template.length() + (16 * args.length));
    int templateStart = 0;
    int argIndex = 0;
    // Stops when the arguments run out or no %s remains: template a=%s b=%s with the single
    // argument 1 gives a=1 b=%s.
    while (argIndex < args.length) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }

      builder.append(template, templateStart, placeholderStart);
      builder.append(args[argIndex++]);
      templateStart = placeholderStart + 2;
    }

    builder.append(template, templateStart, template.length());

    // append any extra args in square brackets
    if (argIndex < args.length) {
      builder.append(" [");
      builder.append(args[argIndex++]);

      while (argIndex < args.length) {
        builder.append(", ").append(args[argIndex++]);
      }
      builder.append(']');
    }

    return builder.toString();
  }

  private static String lenientToString(Object o) {
    if (o == null) {
      return "null";
    } else {
      try {
        return o.toString();
      } catch (Exception e) {
        // A throwing toString is logged at WARNING and replaced by the class name, @ and the hex
        // identity hash, followed by the exception's class name.
        String objectToString = o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
        Logger logger = Logger.getLogger("com.google.common.base.Strings");
        logger.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectToString), e);
        return "<" + objectToString + " threw " + e.getClass().getName() + '>';
      }
    }
  }
}
