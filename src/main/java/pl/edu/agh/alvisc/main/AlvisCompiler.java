package pl.edu.agh.alvisc.main;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import pl.edu.agh.alvisc.compiler.ModelCompilerConfig;

/**
 * Command line entry point of alvisc: reads an Alvis model (.alvis) and
 * writes the Haskell program that generates its LTS.
 */
public class AlvisCompiler {

    public static final String USAGE =
            "usage: alvisc MODEL.alvis [-o OUT.hs] [--no-time] [--priority-algorithm NAME]\n"
            + "              [--no-program-output] [--program-output X] [--program-lts X]\n"
            + "              [--program-main X] [--force-semantic] [--force-codegen]\n"
            + "              [--advice] [--debug-lexer] [--debug-parser]";

    public static final int EXIT_OK = 0;
    public static final int EXIT_ERRORS = 1;
    public static final int EXIT_USAGE = 2;

    private final ModelCompilerConfig config = new ModelCompilerConfig();
    private Path modelPath = null;
    private Path outputPath = null;
    private final PrintStream out;
    private final PrintStream err;

    AlvisCompiler(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
    }

    public static void main(String[] args) {
        System.exit(run(args, System.out, System.err));
    }

    /** Runs alvisc with the given arguments and returns its exit status. */
    public static int run(String[] args, PrintStream out, PrintStream err) {
        AlvisCompiler compiler = new AlvisCompiler(out, err);
        String problem = compiler.parseArguments(args);
        if (problem != null) {
            err.println("alvisc: " + problem);
            err.println(USAGE);
            return EXIT_USAGE;
        }
        return compiler.compile();
    }

    /** Fills the configuration; returns a description of the first problem, or null. */
    String parseArguments(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String value = null;
            if (arg.equals("-o") || arg.equals("--priority-algorithm")
                    || arg.equals("--program-output") || arg.equals("--program-lts")
                    || arg.equals("--program-main")) {
                if (i + 1 >= args.length) {
                    return "option " + arg + " needs a value";
                }
                value = args[++i];
            }
            switch (arg) {
                case "-o": outputPath = Paths.get(value); break;
                case "--no-time": config.setNoTime(true); break;
                case "--priority-algorithm": config.setPriorityAlgorithm(value); break;
                case "--no-program-output": config.setProgramHasOutput(false); break;
                case "--program-output": config.setProgramOutput(value); break;
                case "--program-lts": config.setProgramLTS(value); break;
                case "--program-main": config.setProgramMain(value); break;
                case "--force-semantic": config.setForceSemanticAnalysis(true); break;
                case "--force-codegen": config.setForceCodeGenerator(true); break;
                case "--advice": config.setShowHelperMessage(true); break;
                case "--debug-lexer": config.withLexerOutDbg(true); break;
                case "--debug-parser": config.withParserOutDbg(true); break;
                default:
                    if (arg.startsWith("-") || modelPath != null) {
                        return "unknown option " + arg;
                    }
                    modelPath = Paths.get(arg);
            }
        }
        return modelPath == null ? "no model file named" : null;
    }

    /** Runs the compiler pipeline on the model named on the command line. */
    int compile() {
        err.println("alvisc: " + modelPath + ": the compiler pipeline is not in this build yet");
        return EXIT_ERRORS;
    }
}
