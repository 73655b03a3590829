/*
 * Rewrites compiled classes in place under the directory named by the first argument. A class is
 * rewritten only if it is a top-level class file, has a Hilt_ sibling, does not yet extend that
 * sibling and carries one of the two annotations. Such a class is read twice: once with code
 * skipped to find the annotation, then through a visitor into a ClassWriter that swaps the
 * superclass and redirects the super calls.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The Hilt Gradle plugin's bytecode step, for this Maven build (runs in process-classes): a class
 * annotated @AndroidEntryPoint or @HiltAndroidApp in the short form (`class X : Fragment()`) gets its
 * generated base Hilt_X as superclass, and its super calls go to Hilt_X. Classes that already extend
 * Hilt_X are left as they are. Usage: java -cp asm.jar build/HiltTransform.java target/classes
 */
public class HiltTransform {
  private static final List<String> ANNOTATIONS = List.of(
      "Ldagger/hilt/android/AndroidEntryPoint;", "Ldagger/hilt/android/HiltAndroidApp;");

  public static void main(String[] args) throws IOException {
    Path root = Path.of(args[0]);
    List<Path> files;
    try (Stream<Path> walk = Files.walk(root)) {
      // Names with $ are skipped, which covers inner, anonymous and lambda classes.
      files = walk.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("$"))
          .collect(Collectors.toList());
    }
    int swapped = 0;
    for (Path file : files) {
      byte[] bytes = Files.readAllBytes(file);
      ClassReader reader = new ClassReader(bytes);
      String name = reader.getClassName();
      int slash = name.lastIndexOf('/');
      // For com/galvitro/ThetaApplication, slash is 12 and hilt is
      // com/galvitro/Hilt_ThetaApplication; in the default package slash is -1, so only the prefix
      // is added.
      String hilt = name.substring(0, slash + 1) + "Hilt_" + name.substring(slash + 1);
      Path hiltFile = root.resolve(hilt + ".class");
      // A class that already extends its Hilt_ base is skipped, so a second run changes nothing.
      if (!Files.exists(hiltFile) || reader.getSuperName().equals(hilt) || !annotated(reader)) {
        continue;
      }
      String oldSuper = reader.getSuperName();
      String hiltSuper = new ClassReader(Files.readAllBytes(hiltFile)).getSuperName();
      // If Hilt_X does not extend X's current superclass, the swap would drop a class from the
      // hierarchy, so the whole run aborts.
      if (!hiltSuper.equals(oldSuper)) {
        throw new IllegalStateException(hilt + " extends " + hiltSuper + " but " + name + " extends " + oldSuper);
      }
      // Flags 0 skip recomputing frames and stack sizes; the rewrite does not need them because it
      // only renames owners.
      ClassWriter writer = new ClassWriter(reader, 0);
      reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
        @Override
        public void visit(int version, int access, String n, String sig, String sup, String[] itf) {
          super.visit(version, access, n, sig, hilt, itf);
        }

        @Override
        public MethodVisitor visitMethod(int access, String n, String desc, String sig, String[] exc) {
          return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, n, desc, sig, exc)) {
            @Override
            public void visitMethodInsn(int op, String owner, String m, String d, boolean itf) {
              // Only invokespecial calls on the old superclass go to Hilt_X; these are the super
              // constructor call and super.method() calls.
              super.visitMethodInsn(op, op == Opcodes.INVOKESPECIAL && owner.equals(oldSuper) ? hilt : owner, m, d, itf);
            }
          };
        }
      }, 0);
      Files.write(file, writer.toByteArray());
      swapped++;
    }
    System.out.println("HiltTransform: " + swapped + " classes now extend their Hilt_ base");
  }

  private static boolean annotated(ClassReader reader) {
    boolean[] found = {false};
    reader.accept(new ClassVisitor(Opcodes.ASM9) {
      @Override
      public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        found[0] |= ANNOTATIONS.contains(desc);
        return null;
      }
    }, ClassReader.SKIP_CODE);
    return found[0];
  }
}
