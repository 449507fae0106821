package pl.edu.agh.alvisc.grammar.treewalkerstructures;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import pl.edu.agh.alvisc.alvismodel.PAlvisModel;
import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatement;
import pl.edu.agh.alvisc.alvismodel.pagent.code.PStatementsBlock;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PInstruction;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexec;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pexit;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pif;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pjump;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Ploop;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbin;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnbout;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pnull;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.PortNameAndCommunicationArgument;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pout;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pselect;
import pl.edu.agh.alvisc.alvismodel.pagent.code.instructions.Pstart;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PGuard;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PProcedure;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PType;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PValue;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PVariable;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PortID;
import pl.edu.agh.alvisc.alvismodel.structures.PCommGraphItem;
import pl.edu.agh.alvisc.alvismodel.structures.PCommunicationGraph;
import pl.edu.agh.alvisc.alvismodel.structures.PCommunicationType;
import pl.edu.agh.alvisc.alvismodel.structures.PFCommGraphConnectionItem;
import pl.edu.agh.alvisc.alvismodel.structures.PFullCommunicationGraph;
import pl.edu.agh.alvisc.alvismodel.structures.PNamedObjectList;
import pl.edu.agh.alvisc.expressions.PAbstractExpression;
import pl.edu.agh.alvisc.expressions.PApplicativeExpression;
import pl.edu.agh.alvisc.expressions.PExprSymbol;
import pl.edu.agh.alvisc.grammar.SymbolTable;

public class AlvisTreeWalkerMain {
    protected static final Logger LOGGER = LoggerFactory
	    .getLogger(AlvisTreeWalkerMain.class);
    /* NULL - marks debug messages about unexpected null values, which are
     * replaced with defaults
     */
    private Marker nullPointer = MarkerFactory.getMarker("NULL");
    /* Internalization */
    private Locale currentLocale = new Locale("en", "US");
    private ResourceBundle errwarn_indicator = ResourceBundle.getBundle(
	    "compiler_messages/errwarn_indicator", currentLocale);
    private ResourceBundle error_messages = ResourceBundle.getBundle(
	    "compiler_messages/error_messages", currentLocale);
    private ResourceBundle helper_messages = ResourceBundle.getBundle(
	    "compiler_messages/helper_messages", currentLocale);
    private PrintStream err = System.err;

    /* Symbol table */
    private SymbolTable declaredFunctions;
    private Path fileName = Paths.get("");

    private ArrayList<PostponedCheck> registeredChecks = new ArrayList<>();

    private Integer startColumnValue = 1;

    /* showHelperMessage - whether advice messages are appended to reports */
    private boolean showHelperMessage = false;

    public void adjustLabels() {
	for (PAgent agent : alvisContext.getCodeOrderedAgentList()) {
	    agent.getCode().setLabelAddresses(agent.getCode().getLabelMap());
	}
    }

    public Path getFileName() {
	return fileName;
    }

    public void setFileName(Path fileName) {
	this.fileName = fileName;
    }

    public Integer getStartColumnValue() {
	return startColumnValue;
    }

    public void setStartColumnValue(Integer startColumnValue) {
	this.startColumnValue = startColumnValue;
    }

    public boolean isShowHelperMessage() {
	return showHelperMessage;
    }

    public void setShowHelperMessage(boolean val) {
	showHelperMessage = val;
    }

    public SymbolTable getFunctionTable() {
	return declaredFunctions;
    }

    public void setSymbolTable(SymbolTable fTable) {
	declaredFunctions = fTable;
    }

    public void setContext(PAlvisModel model) {
	alvisContext = model;
    }

    public PAlvisModel getContext() {
	return alvisContext;
    }

    private int numberOfErrors = 0;

    public int getNumberOfSemanticErrors() {
	return numberOfErrors;
    }

    private int numberOfWarnings = 0;

    public int getNumberOfSemanticWarnings() {
	return numberOfWarnings;
    }

    /* this function retrieves relevant message provided with ALVIS_STATUS and
     * collects all information contained in CodeInfo, the prints that info on
     * the stderr
     */
    public void processAlvisStatus(ALVIS_STATUS status, CodeInfo info) {
	if (status == ALVIS_STATUS.ALVIS_SUCCESS)
	    return;

	String errwarn = errwarn_indicator.getString(status.toString());

	if (errwarn.equals("E")) {
	    numberOfErrors++;
	} else if (errwarn.equals("W")) {
	    numberOfWarnings++;
	}

	String msg = error_messages.getString(status.toString());
	String tmp = msg;
	String outmsg = "";
	int idx, i;
	for (idx = tmp.indexOf("{}", 0), i = 0; idx != -1; idx = tmp.indexOf(
	        "{}", 0)) {
	    outmsg += tmp.substring(0, idx) + info.getArg(i);
	    i++;
	    tmp = tmp.substring(idx + 2);
	}
	outmsg += tmp;

	info.addColumnOffset(startColumnValue);
	outmsg = fileName + ":" + info.getLine() + ":" + info.getStartCol()
	        + "-" + info.getEndCol() + ": " + outmsg;

	if (showHelperMessage) {
	    outmsg += "\n\tadvice: " + helper_messages.getString(status.toString());
	}
	printMessage(outmsg);
    }

    public void printMessage(String msg) {
	err.println(msg);
    }

    @SuppressWarnings("javadoc")
    public PAgent checkIfAgentDefinedAnd(String agentName) {

	return alvisContext.getAgent(agentName);
    }

    String getPortName(String agentName, PortID pid) {
	assert agentName != null;

	for (PAgent destAgent : alvisContext.getXMLOrderedAgentList()) {
	    assert destAgent != null;
	    if (destAgent.getName().equals(agentName)) {
		PPort destPort = destAgent.getPortByID(pid);
		assert destPort != null;
		return destPort.getName();
	    }
	}
	return "";
    }

    boolean isPassive(String agentName) {
	assert agentName != null;
	for (PAgent destAgent : alvisContext.getXMLOrderedAgentList()) {
	    assert destAgent != null;
	    if (destAgent.getName().equals(agentName)) {
		return isPassiveAgent(destAgent);
	    }
	}
	return false;
    }

    boolean isActive(String agentName) {
	assert agentName != null;

	for (PAgent destAgent : alvisContext.getXMLOrderedAgentList()) {
	    assert destAgent != null;
	    if (destAgent.getName().equals(agentName)) {
		return isActiveAgent(destAgent);
	    }
	}
	return false;
    }

    public void registerNewCheck(PostponedCheck check) {
	registeredChecks.add(check);
    }

    public boolean runPostponedChecks() {
	boolean ret = true;
	registerNewCheck(new PostponedAgentDefinitionsCheck(this));
	registerNewCheck(new PostponedCommunicationStrucutreCheck(this));
	registerNewCheck(new PostponedExitOfProcedureCheck(this));

	for (PostponedCheck check : registeredChecks) {
	    ret = ret && check.check();
	}

	return ret;
    }

    public void validateCommunicationStructure() {
	PCommunicationGraph graph = alvisContext.getCommunicationGraph();
	for (Map.Entry<PortID, PCommGraphItem> entry : graph.getAllPorts()) {
	    PortID hostPid = entry.getKey();
	    String hostAgent = entry.getValue().getHostAgentName();
	    PCommunicationType hostCommType = entry.getValue().getCommType();
	    for (PortID destPid : entry.getValue().getDestPID()) {
		String destAgent = graph.getHostAgentNameOf(destPid);
		PCommunicationType destCommType = graph.getCommType(destPid);

		if (hostAgent.equals(destAgent)) { // loopback
		    CodeInfo ci = new CodeInfo(0, 0, 0);
		    ci.appendArg(hostAgent);
		    ci.appendArg(getPortName(hostAgent, hostPid));
		    ci.appendArg(getPortName(hostAgent, destPid));
		    processAlvisStatus(
			    ALVIS_STATUS.GRAPHICAL_LAYER_LOOP_BACK,
			    ci
			    );
		}
		if (hostCommType.isInput()
		        && (hostCommType.isOutput() == false)
		        && (destCommType.isOutput() == false)) {
		    CodeInfo ci = new CodeInfo(0, 0, 0);
		    ci.appendArg(hostAgent);
		    ci.appendArg(getPortName(hostAgent, hostPid));
		    ci.appendArg(destAgent);
		    ci.appendArg(getPortName(destAgent, destPid));
		    processAlvisStatus(
			    ALVIS_STATUS.GRAPHICAL_LAYER_IN_IN,
			    ci
			    );
		}
		if (hostCommType.isOutput()
		        && (hostCommType.isInput() == false)
		        && (destCommType.isInput() == false)) {
		    CodeInfo ci = new CodeInfo(0, 0, 0);
		    ci.appendArg(hostAgent);
		    ci.appendArg(getPortName(hostAgent, hostPid));
		    ci.appendArg(destAgent);
		    ci.appendArg(getPortName(destAgent, destPid));
		    processAlvisStatus(
			    ALVIS_STATUS.GRAPHICAL_LAYER_OUT_OUT,
			    ci
			    );
		}
		if (isActive(hostAgent) && isPassive(destAgent)) {
		    if (destCommType.getProcedure() == PCommunicationType.ProcType.No) {
			CodeInfo ci = new CodeInfo(0, 0, 0);
			ci.appendArg(hostAgent);
			ci.appendArg(getPortName(hostAgent, hostPid));
			ci.appendArg(destAgent);
			ci.appendArg(getPortName(destAgent, destPid));
			processAlvisStatus(
				ALVIS_STATUS.GRAPHICAL_LAYER_ACTIVE_PASSIVE_TROUGH_NONPROCEDURAL,
				ci);
		    } else if (destCommType.getProcedure() == PCommunicationType.ProcType.Undecided) {
			destCommType.setProcedure();
		    }
		}
		if (isPassive(hostAgent) && isPassive(destAgent)) {
		    if ((hostCommType.getProcedure() == PCommunicationType.ProcType.No)
		            && (destCommType.getProcedure() == PCommunicationType.ProcType.No)) {
			CodeInfo ci = new CodeInfo(0, 0, 0);
			ci.appendArg(hostAgent);
			ci.appendArg(getPortName(hostAgent, hostPid));
			ci.appendArg(destAgent);
			ci.appendArg(getPortName(destAgent, destPid));
			processAlvisStatus(
				ALVIS_STATUS.GRAPHICAL_LAYER_PASSIVE_PASSIVE_BOTH_NONPROCEDURAL,
				ci);
		    } else if ((hostCommType.getProcedure() == PCommunicationType.ProcType.Yes)
		            && (destCommType.getProcedure() == PCommunicationType.ProcType.Yes)) {
			CodeInfo ci = new CodeInfo(0, 0, 0);
			ci.appendArg(hostAgent);
			ci.appendArg(getPortName(hostAgent, hostPid));
			ci.appendArg(destAgent);
			ci.appendArg(getPortName(destAgent, destPid));
			processAlvisStatus(
				ALVIS_STATUS.GRAPHICAL_LAYER_PASSIVE_PASSIVE_BOTH_PROCEDURAL,
				ci);
		    } else if (hostCommType.getProcedure() == PCommunicationType.ProcType.Undecided) {
			switch (destCommType.getProcedure()) {
			case No :
			    hostCommType.setProcedure();
			    break;
			case Yes :
			    hostCommType.setNotProcedure();
			    break;
			default :
			    break;
			}
		    } else if (destCommType.getProcedure() == PCommunicationType.ProcType.Undecided) {
			switch (hostCommType.getProcedure()) {
			case No :
			    destCommType.setProcedure();
			    break;
			case Yes :
			    destCommType.setNotProcedure();
			    break;
			default :
			    break;
			}
		    }
		}
	    }
	}
    }

    private void fillFullPortStructurePerInstruction(PortID srcPortPID,
            int srcPc,
            PVariable srcVar,
            PFCommGraphConnectionItem.Type direction) {
	/* compute full communication graph using the communication graph
	 * and the code of the target agents
	 */
	PFullCommunicationGraph graph = alvisContext
	        .getFullCommunicationGraph();
	PCommunicationGraph communication = alvisContext
	        .getCommunicationGraph();
	List<PortID> destPorts = null;
	if (direction == PFCommGraphConnectionItem.Type.IN) {
	    destPorts = communication.getInputConnectionsOf(srcPortPID);
	} else if (direction == PFCommGraphConnectionItem.Type.OUT) {
	    destPorts = communication.getOutputConnectionsOf(srcPortPID);
	}

	if (destPorts == null) {
	    return;
	}

	for (PortID trgPortPID : destPorts) {
	    PAgent trgAgent = alvisContext
	            .getAgent(communication.getHostAgentNameOf(trgPortPID));
	    String trgPortName = trgAgent.getPortByID(trgPortPID).getName();
	    int trgInstructionNum = trgAgent.getMainCodeBlock()
		    .getInstructionNumber();
	    for (int trgPc = 1; trgPc <= trgInstructionNum; trgPc++) {
		PInstruction cmd = trgAgent.getMainCodeBlock()
		        .getInstruction(trgPc);
		if (isCommunicationCommand(cmd) &&
		        isDirectionMatchingCommunicationCommand(direction, cmd)) {
		    PortNameAndCommunicationArgument comcmd = (PortNameAndCommunicationArgument) cmd;
		    if (comcmd.getPortName().equals(trgPortName)) {
			PVariable trgVar = comcmd.getCommunicationArgument();
			assert ((trgVar != null) && (srcVar != null));
			if (trgVar.compareTypes(srcVar)) {
			    if (!graph.hasCommunication(srcPortPID, trgPortPID,
			            srcPc, trgPc)) {
				graph.addCommunication(srcPortPID, trgPortPID,
				        srcPc, trgPc, direction, srcVar,
				        trgVar);
			    }
			}
		    }
		}
	    }
	}
    }

    private boolean isDirectionMatchingCommunicationCommand(
            PFCommGraphConnectionItem.Type direction,
            PInstruction cmd) {
	PFCommGraphConnectionItem.Type oppositeDir = getDirectionFromCommandType(
	        cmd);
	return (oppositeDir.getOpposite() == direction);
    }

    private void fillFullPortStructureActiveAgent(PActiveAgent agent,
            PStatementsBlock code) {

	for (int srcPc = 1; srcPc <= code.getInstructionNumber(); srcPc++) {
	    PInstruction cmd = code.getInstruction(srcPc);
	    if (isCommunicationCommand(cmd)) {

		PFCommGraphConnectionItem.Type direction = getDirectionFromCommandType(
		        cmd);
		PortNameAndCommunicationArgument comcmd = (PortNameAndCommunicationArgument) cmd;
		PVariable srcVar = comcmd.getCommunicationArgument();
		PPort srcPort = agent.getPortByName(comcmd.getPortName());
		PortID srcPortPID = srcPort.getPID();
		fillFullPortStructurePerInstruction(srcPortPID, srcPc, srcVar,
		        direction);
	    }
	}
    }

    private boolean isCommunicationCommand(PInstruction cmd) {
	return isInputCommand(cmd) || isOutputCommand(cmd);
    }

    private PFCommGraphConnectionItem.Type getDirectionFromCommandType(
            PInstruction cmd) {

	PFCommGraphConnectionItem.Type direction;
	if (isInputCommand(cmd)) {
	    direction = PFCommGraphConnectionItem.Type.IN;
	} else if (isOutputCommand(cmd)) {
	    direction = PFCommGraphConnectionItem.Type.OUT;
	} else {
	    throw new IllegalArgumentException(
	            "Command isn't communication command");
	}
	return direction;
    }

    private boolean isOutputCommand(PInstruction cmd) {
	return (cmd instanceof Pout) || (cmd instanceof Pnbout);
    }

    private boolean isInputCommand(PInstruction cmd) {
	return (cmd instanceof Pin) || (cmd instanceof Pnbin);
    }

    private void fillFullPortStructurePassiveAgent(PPassiveAgent agent,
            PProcedure proc,
            int offset) {

	PStatementsBlock code = proc.getCode();
	PPort procPort = proc.getPort();
	Collection<Integer> procPc = new LinkedList<Integer>();
	Collection<PortID> srcPids = new LinkedList<PortID>();
	Collection<Integer> srcPcs = new LinkedList<Integer>();

	for (int i = 1; i <= code.getInstructionNumber(); i++) {
	    int srcPc = i + offset;
	    PInstruction cmd = code.getInstruction(i);
	    PFCommGraphConnectionItem.Type direction;
	    PVariable srcVar;
	    PPort srcPort;
	    if (isInputCommand(cmd)) {
		PortNameAndCommunicationArgument incmd = (PortNameAndCommunicationArgument) cmd;
		direction = PFCommGraphConnectionItem.Type.IN;
		srcVar = incmd.getCommunicationArgument();
		srcPort = agent.getPortByName(incmd.getPortName());
	    } else if (isOutputCommand(cmd)) {
		PortNameAndCommunicationArgument outcmd = (PortNameAndCommunicationArgument) cmd;
		direction = PFCommGraphConnectionItem.Type.OUT;
		srcVar = outcmd.getCommunicationArgument();
		srcPort = agent.getPortByName(outcmd.getPortName());
	    } else {
		continue;
	    }
	    PortID srcPortPID = srcPort.getPID();
	    fillFullPortStructurePerInstruction(srcPortPID, srcPc, srcVar,
	            direction);
	    PFullCommunicationGraph graph = alvisContext
	            .getFullCommunicationGraph();
	    if (srcPortPID.notEquals(procPort.getPID())) {
		srcPids.add(srcPortPID);
		srcPcs.add(srcPc);
		for (int trgPc : procPc) {
		    graph.addCommunication(srcPortPID, procPort.getPID(),
		            srcPc, trgPc,
		            PFCommGraphConnectionItem.Type.INTERNAL, null,
		            null);
		}
	    } else {
		procPc.add(i);
		int trgPc = i;
		Iterator<Integer> srcPc2 = srcPcs.iterator();
		for (PortID srcPortPID2 : srcPids) {
		    graph.addCommunication(srcPortPID2, procPort.getPID(),
		            srcPc2.next(), trgPc,
		            PFCommGraphConnectionItem.Type.INTERNAL, null,
		            null);
		}
	    }
	}
    }

    public void fillFullPortStructure() {

	for (PAgent agent : alvisContext.getCodeOrderedAgentList()) {
	    if (isActiveAgent(agent)) {
		fillFullPortStructureActiveAgent(
		        (PActiveAgent) agent, agent.getMainCodeBlock());
	    } else if (isPassiveAgent(agent)) {
		int offset = 0;
		for (PProcedure proc : ((PPassiveAgent) agent)
		        .getProcedureList()) {
		    fillFullPortStructurePassiveAgent(
			    (PPassiveAgent) agent, proc, offset);
		    offset += proc.getCode().getInstructionNumber();
		}
	    } else {
		throw new IllegalArgumentException(
		        "agent in the model is neither passive nor active agent");
	    }
	}
    }

    private boolean isPassiveAgent(PAgent agent) {
	return agent instanceof PPassiveAgent;
    }

    private boolean isActiveAgent(PAgent agent) {
	return agent instanceof PActiveAgent;
    }

    /*********************************************************************/
    /* BEGIN: Everything related to agents model creation and turning it */
    /* into code model without any codeInfo				 */
    /*********************************************************************/

    /* templateAgent - current agent for which we fill code structure in
     * callback functions. It is the source of code structure model, which is
     * not appended to the model until the end of processing
     */
    private PAgent templateAgent = null;

    /* agentsList - this list gathers all agents having the same code structure
     * which is described in templateAgent. We collect all agents, whom code is
     * equal to the one described in templateAgent and at the end of processing
     * we turn to deep cloning, to complete them.
     */
    private Collection<PAgent> agentsList = new LinkedList<>();
    /* below maps contain code locations of definitions, used when reporting
     * redefinitions
     */
    private HashMap<String, CodeInfo> varOccurence = new HashMap<>();
    private HashMap<String, CodeInfo> agentOccurence = new HashMap<>();
    private HashMap<String, CodeInfo> procOccurence = new HashMap<>();
    private HashMap<String, CodeInfo> labelOccurence = new HashMap<>();

    private CodeInfo getPVariableCodeInfo(String name) {
	return varOccurence.get(name);
    }

    private CodeInfo getPAgentCodeInfo(String agentName) {
	return agentOccurence.get(agentName);
    }

    private CodeInfo getPProcedureCodeInfo(String procName) {
	return procOccurence.get(procName);
    }

    private CodeInfo getLabelCodeInfo(String labelName) {
	return labelOccurence.get(labelName);
    }

    /* alvisContext - context of the Alvis model */
    public PAlvisModel alvisContext;

    public void newAgentContext() {

	if (templateAgent != null) {
	    for (PAgent agent : agentsList) {
		agent.cloneAgentStructures(templateAgent);
	    }
	}
	templateAgent = null;
	agentsList.clear();
	varOccurence.clear();
	agentOccurence.clear();
	procOccurence.clear();
	labelOccurence.clear();
    }

    public void defineAgent(String agentName,
            PAlvisModel.AGENT_TYPE agentType,
            Integer priority,
            CodeInfo agentDefinition) {
	if (agentType == PAlvisModel.AGENT_TYPE.UNKNOWN_AGENT) {
	    agentType = PAlvisModel.AGENT_TYPE.ACTIVE_AGENT;
	}
	if (templateAgent == null) {
	    if (agentType == PAlvisModel.AGENT_TYPE.PASSIVE_AGENT) {
		templateAgent = new PPassiveAgent(agentName, 0);
	    } else if (agentType == PAlvisModel.AGENT_TYPE.ACTIVE_AGENT) {
		templateAgent = new PActiveAgent(agentName, 0, false);
	    } else {
		templateAgent = new PActiveAgent(agentName, 0, false);
	    }
	}
	ALVIS_STATUS status = alvisContext.addCodeDefinition(agentName,
	        agentType);

	if (status != ALVIS_STATUS.ALVIS_SUCCESS) {
	    agentDefinition.appendArg(agentName);
	    if (status == ALVIS_STATUS.REDEFINITION_OF_AGENT) {
		CodeInfo ci = getPAgentCodeInfo(agentName);
		agentDefinition.appendArg(ci.getLine());
		agentDefinition.appendArg(ci.getStartCol());
		agentDefinition.appendArg(ci.getEndCol());
	    }
	    processAlvisStatus(status, agentDefinition);
	    return; // do not append searchable structures such as port lists
	}
	/* process priority */
	PAgent agent = alvisContext.getAgent(agentName);
	agent.setPriority(priority);
	agentsList.add(agent);
	agentOccurence.put(agent.getName(), agentDefinition);
    }

    public PVariable createVariable(String varName,
            PType type,
            CodeInfo tinfo,
            PAbstractExpression pAbstractExpression,
            CodeInfo vinfo) {

	if (type == null) {
	    LOGGER.debug(nullPointer, "{}: {} is null",
		        Thread.currentThread().getStackTrace()[1], "type");
	    type = PType.createNamedSilent("a");
	}
	if (pAbstractExpression == null) {
	    LOGGER.debug(nullPointer, "{}: {} is null",
		        Thread.currentThread().getStackTrace()[1],
		        "pAbstractExpression");
	    pAbstractExpression = PExprSymbol.createExternalLangLocal(
	            PVariable.createRValue(PType.createNamedSilent("a")));
	}
	/* check type compatibility between type and expression type */
	PVariable tmpVar = new PVariable(varName, type);
	if (!tmpVar.compareTypes(pAbstractExpression.getExprType())) {
	    CodeInfo c = tinfo.createMergedInfo(vinfo);
	    c.appendArg(varName);
	    c.appendArg(type.toString());
	    c.appendArg(pAbstractExpression.getExprType().getTypeStr());
	    processAlvisStatus(
		    ALVIS_STATUS.TYPE_MISMATCH_VAR_ASSIGNMENT,
		    c
		    );
	    return tmpVar;
	}
	tmpVar.setValue(PValue.createExpr(pAbstractExpression));

	return tmpVar;
    }

    public void addVariable(PVariable var, CodeInfo varDefinition) {

	if (templateAgent == null) {

	    LOGGER.debug("Template agent is null!");

	    return;
	}
	if (templateAgent.isPVariableDeclared(var)) {

	    CodeInfo ci = getPVariableCodeInfo(var.getName());
	    varDefinition.appendArg(var.getName());
	    varDefinition.appendArg(ci.getLine());
	    varDefinition.appendArg(ci.getStartCol());
	    varDefinition.appendArg(ci.getEndCol());
	    processAlvisStatus(ALVIS_STATUS.REDEFINITION_OF_VARIABLE,
		    varDefinition);
	    return;
	}

	this.templateAgent.addPVariable(var.clone());
	varOccurence.put(var.getName(), varDefinition);
    }

    public PVariable getVariable(String name, CodeInfo info) {

	PVariable var = templateAgent.getPVariable(name);

	if (var == null) {
	    info.appendArg(name);
	    processAlvisStatus(ALVIS_STATUS.UNDECLARED_VARIABLE, info);
	    return PVariable.createRValue(PType.createError());
	}
	return var;
    }

    public PNamedObjectList<PVariable> getDeclaredVariables() {
	return templateAgent.getVariablesStructure();
    }

    public PVariable builtListType(PVariable list,
            PVariable var,
            CodeInfo vInfo,
            PVariable first,
            CodeInfo vFirst) {

	if (list == null) {
	    return var.listOf();
	}
	if (var.compareTypes(first)) {
	    return list.appendList(var);
	}
	vInfo.appendArg(first.getTypeStr());
	vInfo.appendArg(vFirst.getLine());
	vInfo.appendArg(vFirst.getStartCol());
	vInfo.appendArg(vFirst.getEndCol());
	vInfo.appendArg(var.getTypeStr());
	processAlvisStatus(
	        ALVIS_STATUS.TYPE_MISMATCH_INSIDE_LIST,
	        vInfo
	        );

	return list;
    }

    public Integer getDefaultAgentPriority() {
	return 0;
    }

    public Integer parseAgentPriority(String priority, CodeInfo info) {

	if (!priority.matches("^[0-9]$")) {
	    info.appendArg(priority);
	    processAlvisStatus(
		    ALVIS_STATUS.IMPROPER_PRIORITY_VALUE,
		    info
		    );
	    return getDefaultAgentPriority();
	}
	return new Integer(priority);
    }

    private boolean isTypeConsistent(PAbstractExpression expr,
            PVariable expectedType,
            CodeInfo ci,
            ALVIS_STATUS alvis_error) {

	PVariable exprV = expr.getExprType();

	if (expectedType.compareTypes(exprV)) {
	    return true;
	}
	if (exprV.getType().isError()) {
	    expr.setExprType(expectedType.clone());
	    return true;
	}

	/* expected type is ERROR, this cannot be caused by developer, this
	 * cannot be reported.
	 */
	if (expectedType.getType().isError()) {
	    return true;
	}

	ci.appendArg(expectedType.getTypeStr());
	ci.appendArg(exprV.getTypeStr());
	processAlvisStatus(alvis_error, ci);
	return false;
    }

    public PVariable createExpressionVar(PAbstractExpression expr,
            CodeInfo ci) {

	assert expr != null;
	assert ci != null;

	return PVariable.createRValue(expr.getExprType().getType(),
	        PValue.createExpr(expr));
    }

    public PGuard createGuard(PAbstractExpression expr, CodeInfo iexpr) {

	assert expr != null;
	assert iexpr != null;

	if (expr == null) {
	    LOGGER.debug(nullPointer, "{}: {} is null",
		        Thread.currentThread().getStackTrace()[1], "expr");
	    return PGuard.getFalseConditionGuard();
	}
	if (expr.getExprType().compareTypes(PType.createBool()) == false) {
	    CodeInfo info = iexpr;
	    info.appendArg(expr.getExprType().getTypeStr());
	    processAlvisStatus(
		    ALVIS_STATUS.TYPE_MISMATCH_CONDITION,
		    info
		    );
	}
	PGuard g = new PGuard(expr);

	return g;
    }

    /* procedural port semantic checks */
    /* - the port is declared, procedural and not in bidirectional connection
     * - the port is used in the procedure code
     * - other procedural ports are not used in the procedure code
     */

    public PProcedure createProcedure(String portName,
            PStatementsBlock codeBlock,
            PGuard guard,
            CodeInfo iport,
            CodeInfo icode,
            CodeInfo iguard) {
	PPort proceduralPort = null;
	PCommunicationGraph graph = alvisContext
	        .getCommunicationGraph();
	for (PAgent realAgent : agentsList) {
	    PPort port = realAgent.getPortByName(portName);
	    if (port == null) { /* check for declaration of the port */
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(
		        ALVIS_STATUS.UNDECLARED_PROCEDURAL_PORT,
		        iport
		        );
		continue;
	    }
	    PortID pid = port.getPID();
	    if (graph.getCommType(pid) != null) {
		if (graph.getProcInfo(pid) == PCommunicationType.ProcType.No) {
		    iport.clearArgs();
		    iport.appendArg(portName);
		    processAlvisStatus(
			    ALVIS_STATUS.NONPROCEDURAL_PORT_AS_PROCEDURE_NAME,
			    iport);
		    continue;
		}
		graph.setProcInfo(pid, true);
		if ((graph.getCommType(pid).isInput() == true)
		        && (graph.getCommType(pid).isOutput() == true)) {
		    iport.clearArgs();
		    iport.appendArg(portName);
		    processAlvisStatus(
			    ALVIS_STATUS.PROCEDURE_PORT_BIDIRECTIONAL_CONNECTION,
			    iport
			    );
		    continue;
		}
	    } else {
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(ALVIS_STATUS.UNUSED_PROCEDURE, iport);
	    }
	    int portUsedInput = 0, portUsedOutput = 0;
	    for (PStatement st : codeBlock.getStatementsList()) {
		assert st != null;
		PInstruction inst = st.getInstruction();
		if (isInputCommand(inst)) {
		    PortNameAndCommunicationArgument inInst = (PortNameAndCommunicationArgument) inst;
		    if (inInst.getPortName().equals(portName)) {
			if (graph.getCommType(pid) != null) {
			    if (graph.getCommType(pid).isInput() == false) {
				iport.clearArgs();
				iport.appendArg(portName);
				processAlvisStatus(
				        ALVIS_STATUS.OUTPUT_PORT_USED_AS_INPUT,
				        iport
				        );
				continue;
			    }
			} else {
			    graph.setInfo(pid,
				    PCommunicationType.PIn());
			    port.setType(PPort.Type.IN);
			}
			portUsedInput++;
			if (proceduralPort == null) {
			    proceduralPort = new PPort(pid, portName);
			    proceduralPort.setType(PPort.Type.IN);
			}
		    } else { // input from different port than the procedural one
			PPort destPort = realAgent
			        .getPortByName(inInst.getPortName());
			if (graph.getCommType(destPort.getPID())
			        .getProcedure() == PCommunicationType.ProcType.Yes) {
			    iport.clearArgs();
			    iport.appendArg(destPort.getName());
			    iport.appendArg(portName);
			    processAlvisStatus(
				    ALVIS_STATUS.PROCEDURAL_PORT_USAGE_IN_PROCEDURE,
				    iport
				    );
			    continue;
			}
			graph.setProcInfo(destPort.getPID(), false);
		    }
		} else if (isOutputCommand(inst)) {
		    PortNameAndCommunicationArgument inInst = (PortNameAndCommunicationArgument) inst;
		    if (inInst.getPortName().equals(portName)) {
			if (graph.getCommType(pid) != null) {
			    if (graph.getCommType(pid).isOutput() == false) {
				iport.clearArgs();
				iport.appendArg(portName);
				processAlvisStatus(
				        ALVIS_STATUS.INPUT_PORT_USED_AS_OUTPUT,
				        iport
				        );
				continue;
			    }
			} else {
			    graph.setInfo(pid,
				    PCommunicationType.POut());
			    port.setType(PPort.Type.OUT);
			}
			portUsedOutput++;
			if (proceduralPort == null) {
			    proceduralPort = new PPort(pid, portName);
			    proceduralPort.setType(PPort.Type.OUT);
			}
		    } else {
			PPort destPort = realAgent
			        .getPortByName(inInst.getPortName());
			if (graph.getCommType(destPort.getPID())
			        .getProcedure() == PCommunicationType.ProcType.Yes) {
			    iport.clearArgs();
			    iport.appendArg(destPort.getName());
			    iport.appendArg(portName);
			    processAlvisStatus(
				    ALVIS_STATUS.PROCEDURAL_PORT_USAGE_IN_PROCEDURE,
				    iport
				    );
			    continue;
			}
			graph.setProcInfo(destPort.getPID(), false);
		    }
		}
	    }
	    if ((portUsedInput == 0) && (portUsedOutput == 0)) {
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(
		        ALVIS_STATUS.PROCEDURAL_PORT_NOT_USED,
		        iport
		        );
		if (proceduralPort == null) {
		    proceduralPort = new PPort(pid, portName);
		    proceduralPort.setType(PPort.Type.UNKNOWN);
		}
	    }
	}
	PProcedure procedure = new PProcedure(portName);
	procedure.setGuard(guard);
	procedure.setCode(codeBlock);

	return procedure;
    }

    public void addProcedure(PProcedure proc, CodeInfo iproc) {

	if (templateAgent == null) {

	    LOGGER.debug("Template agent is null!");

	    return;
	}

	if (proc == null) {
	    return;
	}

	if (!(templateAgent instanceof PPassiveAgent)) {
	    iproc.appendArg(proc.getName());
	    processAlvisStatus(
		    ALVIS_STATUS.PROCEDURE_DEFINITION_FOR_NOT_PASSIVE_AGENT,
		    iproc
		    );
	    return;
	}

	PPassiveAgent agent = (PPassiveAgent) templateAgent;
	if (agent.isProcedureDefined(proc)) {
	    CodeInfo ci = getPProcedureCodeInfo(proc.getName());
	    iproc.appendArg(proc.getName());
	    iproc.appendArg(ci.getLine());
	    iproc.appendArg(ci.getStartCol());
	    iproc.appendArg(ci.getEndCol());
	    processAlvisStatus(
		    ALVIS_STATUS.PROCEDURE_REDEFINITION,
		    iproc
		    );
	    return;
	}

	agent.addProcedure(proc);
	procOccurence.put(proc.getName(), iproc);
    }

    public void addAgentCode(PStatementsBlock code, CodeInfo icode) {

	if (!(templateAgent instanceof PActiveAgent)) {
	    processAlvisStatus(
		    ALVIS_STATUS.ACTIVE_AGENT_CODE_FOR_NOT_ACTIVE_AGENT,
		    icode
		    );
	    return;
	}
	PActiveAgent agent = (PActiveAgent) templateAgent;

	agent.setCode(code);
    }

    private void addLabelOrReportIfLabelRedefinition(PStatement stmt,
            String labelName,
            CodeInfo ilabel) {

	if (labelName != null) {
	    CodeInfo previous = getLabelCodeInfo(labelName);
	    if (previous != null) {
		ilabel.clearArgs();
		ilabel.appendArg(labelName);
		ilabel.appendArg(previous.getLine());
		ilabel.appendArg(previous.getStartCol());
		ilabel.appendArg(previous.getEndCol());
		processAlvisStatus(
		        ALVIS_STATUS.LABEL_REDEFINITION,
		        ilabel
		        );
	    } else {
		stmt.setLabel(labelName);
		labelOccurence.put(labelName, ilabel);
	    }
	}
    }

    public PStatement createInStmt(String portName,
            String varName,
            String labelName,
            CodeInfo iport,
            CodeInfo ivar,
            CodeInfo ilabel) {

	assert portName != null;
	assert (varName == null) || (ivar != null);
	assert (labelName == null) || (ilabel != null);

	Pin in = new Pin();

	reportIfPortIsUndeclared(portName, iport);
	in.setPortName(portName);
	PVariable var = getDefaultVariableIfNull(varName, ivar);

	in.setArgument(var);

	PStatement stmt = new PStatement(in);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);

	return stmt;
    }

    public PStatement createNonBlockInStmt(String portName,
            PGuard guard,
            String varName,
            String labelName,
            CodeInfo iport,
            CodeInfo iguard,
            CodeInfo ivar,
            CodeInfo ilabel,
            ArrayList<PStatementsBlock> successBlocks,
            ArrayList<CodeInfo> successInfos,
            ArrayList<PStatementsBlock> failBlocks,
            ArrayList<CodeInfo> failInfos) {

	String argumentName = "portName";
	checkIfNotNull(argumentName, portName);
	checkIfArgumentAndCodeInfoPresent("varName", varName, ivar);
	checkIfArgumentAndCodeInfoPresent("labelName", labelName, ilabel);
	checkIfArgumentAndCodeInfoPresent("guard", guard, iguard);

	Pnbin in = new Pnbin();

	reportIfPortIsUndeclared(portName, iport);
	reportIfOutputPortIsUsedAsInCommand(portName, iport);
	reportIfNonBlockCommunicationGuardIsMalformed(guard, iguard);

	in.setPortName(portName);
	in.setCondition(guard);
	PVariable var = getDefaultVariableIfNull(varName, ivar);

	in.setArgument(var);

	reportExtraBlocks("success", successBlocks, successInfos);
	reportExtraBlocks("fail", failBlocks, failInfos);

	int r = getBlocksPrecedence(successInfos, failInfos);

	// set blocks in their order of appearance
	if (r > 0) {
	    if (successBlocks.size() > 0)
		in.setSuccessBlock(successBlocks.get(0));

	    if (failBlocks.size() > 0)
		in.setFailBlock(failBlocks.get(0));
	} else {

	    if (failBlocks.size() > 0)
		in.setFailBlock(failBlocks.get(0));

	    if (successBlocks.size() > 0)
		in.setSuccessBlock(successBlocks.get(0));
	}

	PStatement stmt = new PStatement(in);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);
	return stmt;
    }

    private int getBlocksPrecedence(ArrayList<CodeInfo> successInfos,
            ArrayList<CodeInfo> failInfos) {
	CodeInfo isucc = null, ifail = null;

	if (successInfos.size() > 0) {
	    isucc = successInfos.get(0);
	    if (failInfos.size() > 0) {
		ifail = failInfos.get(0);

		if (Integer.parseInt(isucc.getLine()) <
		        Integer.parseInt(ifail.getLine())) {
		    return 1;
		} else if (Integer.parseInt(isucc.getLine()) >
		        Integer.parseInt(ifail.getLine())) {
		    return -1;
		} else if (Integer.parseInt(isucc.getStartCol()) <
		        Integer.parseInt(ifail.getStartCol())) {
		    return 1;
		} else
		    return -1;
	    } else
		return 1;
	} else
	    return -1;
    }

    private void reportExtraBlocks(String blockName,
            ArrayList<PStatementsBlock> blocks,
            ArrayList<CodeInfo> infos) {

	if (blocks.size() > 0) {
	    CodeInfo info;
	    int counter = 0;
	    for (PStatementsBlock b : blocks) {

		info = infos.get(counter);
		checkIfArgumentAndCodeInfoPresent(blockName + "Block", b, info);

		if (counter > 0) {

		    reportTooManyBlocks(blockName, info);
		}
		counter++;
	    }
	}
    }

    private void reportTooManyBlocks(String blockName, CodeInfo info) {
	info.clearArgs();
	info.appendArg(blockName);
	processAlvisStatus(
	        ALVIS_STATUS.TO_MANY_BLOCKS,
	        info
	        );
    }

    private void reportIfNonBlockCommunicationGuardIsMalformed(PGuard guard,
            CodeInfo info) {

	if (guard == null) {
	    info.clearArgs();
	    processAlvisStatus(
		    ALVIS_STATUS.NO_GUARD_FOR_NONBLOCK_OPERATION,
		    info
		    );
	    return;
	}
    }

    private PVariable getDefaultVariableIfNull(String varName, CodeInfo ivar) {
	PVariable var;
	if (varName != null) {
	    /* this also generates error if variable is undefined */
	    var = getVariable(varName, ivar);
	} else {
	    var = PVariable.createRValue(PType.createEmpty());
	}

	return var;
    }

    private void reportIfPortIsUndeclared(String portName, CodeInfo iport) {
	for (PAgent realAgent : agentsList) {
	    PPort port = realAgent.getPortByName(portName);
	    if (port == null) {
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(
		        ALVIS_STATUS.UNDECLARED_PORT,
		        iport
		        );
	    }
	}
    }

    private void reportIfOutputPortIsUsedAsInCommand(String portName,
            CodeInfo iport) {
	for (PAgent realAgent : agentsList) {
	    PPort port = realAgent.getPortByName(portName);
	    if (port == null) {// already reported by reportIfPortIsUndeclared()
		continue;
	    }
	    switch (port.getType()) {
	    case OUT :
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(
		        ALVIS_STATUS.OUTPUT_PORT_USED_AS_INPUT,
		        iport
		        );
		break;
	    default :
		break;
	    }
	}
    }

    private void reportIfInputPortIsUsedAsOutCommand(String portName,
            CodeInfo iport) {
	for (PAgent realAgent : agentsList) {
	    PPort port = realAgent.getPortByName(portName);
	    if (port == null) {
		continue;
	    }
	    switch (port.getType()) {
	    case IN :
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(
		        ALVIS_STATUS.INPUT_PORT_USED_AS_OUTPUT,
		        iport
		        );
		break;
	    default :
		break;
	    }
	}
    }

    private void checkIfArgumentAndCodeInfoPresent(String argumentName,
            Object parameter,
            CodeInfo iparameter) {
	if ((parameter != null) && (iparameter == null)) {
	    throw new IllegalArgumentException(
	            argumentName + "'s CodeInfo cannot be null when "
	                    + argumentName + " is present");
	}
    }

    private void checkIfNotNull(String argumentName, Object argument) {
	if (argument == null) {
	    throw new IllegalArgumentException(argumentName + " cannot be null!");
	}
    }

    public PStatement createOutStmt(String portName,
            String varName,
            String labelName,
            CodeInfo iport,
            CodeInfo ivar,
            CodeInfo ilabel) {

	assert (labelName == null) || (ilabel != null);

	Pout out = new Pout();
	for (PAgent realAgent : agentsList) {
	    PPort port = realAgent.getPortByName(portName);
	    if (port == null) {
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(
		        ALVIS_STATUS.UNDECLARED_PORT,
		        iport
		        );
		continue;
	    }
	    switch (port.getType()) {
	    case IN :
		iport.clearArgs();
		iport.appendArg(portName);
		processAlvisStatus(
		        ALVIS_STATUS.INPUT_PORT_USED_AS_OUTPUT,
		        iport
		        );
		break;
	    default :
		break;
	    }
	}
	out.setPortName(portName);
	PVariable var = getDefaultVariableIfNull(varName, ivar);
	out.setArgument(var);

	PStatement stmt = new PStatement(out);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);
	return stmt;
    }

    public PStatement createNonBlockOutStmt(String portName,
            PGuard guard,
            String varName,
            String labelName,
            CodeInfo iport,
            CodeInfo iguard,
            CodeInfo ivar,
            CodeInfo ilabel,
            ArrayList<PStatementsBlock> successBlocks,
            ArrayList<CodeInfo> successInfos,
            ArrayList<PStatementsBlock> failBlocks,
            ArrayList<CodeInfo> failInfos) {

	String argumentName = "portName";
	checkIfNotNull(argumentName, portName);
	checkIfArgumentAndCodeInfoPresent("varName", varName, ivar);
	checkIfArgumentAndCodeInfoPresent("labelName", labelName, ilabel);
	checkIfArgumentAndCodeInfoPresent("guard", guard, iguard);

	Pnbout out = new Pnbout();

	reportIfPortIsUndeclared(portName, iport);
	reportIfInputPortIsUsedAsOutCommand(portName, iport);
	reportIfNonBlockCommunicationGuardIsMalformed(guard, iguard);

	out.setPortName(portName);
	out.setCondition(guard);
	PVariable var = getDefaultVariableIfNull(varName, ivar);
	out.setArgument(var);

	reportExtraBlocks("success", successBlocks, successInfos);
	reportExtraBlocks("fail", failBlocks, failInfos);

	int r = getBlocksPrecedence(successInfos, failInfos);

	// set blocks in their order of appearance
	if (r > 0) {
	    if (successBlocks.size() > 0)
		out.setSuccessBlock(successBlocks.get(0));

	    if (failBlocks.size() > 0)
		out.setFailBlock(failBlocks.get(0));
	} else {

	    if (failBlocks.size() > 0)
		out.setFailBlock(failBlocks.get(0));

	    if (successBlocks.size() > 0)
		out.setSuccessBlock(successBlocks.get(0));
	}

	PStatement stmt = new PStatement(out);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);
	return stmt;
    }

    public PStatement createNullStmt(String labelName, CodeInfo ilabel) {
	assert ((labelName == null) || (ilabel != null));
	Pnull n = new Pnull();
	PStatement stmt = new PStatement(n);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);

	return stmt;
    }

    public PStatement createStartStmt(String agentName,
            String labelName,
            CodeInfo iagent,
            CodeInfo ilabel) {

	assert ((labelName == null) || (ilabel != null));

	for (PAgent realAgent : agentsList) {
	    if (realAgent.getName().equals(agentName)) {
		iagent.clearArgs();
		iagent.appendArg(agentName);
		processAlvisStatus(
		        ALVIS_STATUS.AGENT_STARTS_ITSELF,
		        iagent
		        );
	    }
	}
	registerNewCheck(new PostponedStartStmtCheck(this, iagent, agentName));

	Pstart n = new Pstart();
	n.setAgentName(agentName);
	PStatement stmt = new PStatement(n);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);

	return stmt;
    }

    public PStatement createExitStmt(String labelName, CodeInfo ilabel) {
	assert ((labelName == null) || (ilabel != null));
	/* its validity is checked later in PostponedExitOfProcedureCheck */
	Pexit n = new Pexit();
	PStatement stmt = new PStatement(n);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);
	return stmt;
    }

    public PStatement createLoopStmt(PStatementsBlock innerCode,
            String labelName,
            PGuard guard,
            CodeInfo icode,
            CodeInfo ilabel,
            CodeInfo iguard) {
	assert ((labelName == null) || (ilabel != null));
	Ploop loop = new Ploop();
	loop.setCondition(guard);
	loop.addCodeBlock(innerCode);

	PStatement stmt = new PStatement(loop);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);
	return stmt;
    }

    public PStatement createJumpStmt(String destLabel,
            String labelName,
            CodeInfo idest,
            CodeInfo ilabel) {

	assert ((labelName == null) || (ilabel != null));

	PAgent realAgent = agentsList.iterator().next();
	registerNewCheck(
	        new PostponedLabelCheck(this, realAgent.getName(), destLabel,
	                idest));
	Pjump n = new Pjump();
	n.setLabelName(destLabel);
	PStatement stmt = new PStatement(n);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);
	return stmt;
    }

    public PStatement createExecStmt(PVariable lvalue,
            PAbstractExpression rvalue,
            String labelName,
            CodeInfo ilval,
            CodeInfo irval,
            CodeInfo ilabel) {
	assert (lvalue != null);
	assert (labelName == null) || (ilabel != null);
	assert (ilval != null);
	assert (irval != null);

	if (rvalue == null) {
	    LOGGER.debug(nullPointer, "{}: {} is null",
		        Thread.currentThread().getStackTrace()[1], "rvalue");
	    rvalue = PExprSymbol.createExternalLangLocal(
	            PVariable.createRValue(PType.createNamedSilent("a")));
	}
	PVariable var = getVariable(lvalue.getName(), ilval);
	CodeInfo ci = ilval.createMergedInfo(irval);
	isTypeConsistent(rvalue, var, ci,
	        ALVIS_STATUS.TYPE_MISMATCH_EXPRESSION);

	Pexec exec = new Pexec(lvalue.getName(), rvalue);
	PStatement stmt = new PStatement(exec);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);

	return stmt;
    }

    public PStatement createExecStmt(PVariable lvalue,
            PApplicativeExpression func,
            String labelName,
            CodeInfo ilval,
            CodeInfo irval,
            CodeInfo ilabel) {
	assert (lvalue != null);
	assert (func != null);
	assert (labelName == null) || (ilabel != null);
	assert (ilval != null);
	assert (irval != null);

	PVariable var = getVariable(lvalue.getName(), ilval);
	CodeInfo ci = ilval.createMergedInfo(irval);
	isTypeConsistent(func, var, ci,
	        ALVIS_STATUS.TYPE_MISMATCH_EXPRESSION);

	Pexec exec = new Pexec(lvalue.getName(), func);
	PStatement stmt = new PStatement(exec);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);

	return stmt;
    }

    /* if <Formula> {statement}
     * {elsif <Formula> {statement}}
     * else {statement}
     */
    public PStatement createIfStmt(PGuard ifguard,
            PStatementsBlock ifBlock,
            Collection<PStatementsBlock> elseifBlocks,
            Collection<PGuard> elseifGuards,
            PStatementsBlock elseBlock,
            String labelName,
            CodeInfo iifg,
            CodeInfo iifcode,
            CodeInfo ilabel) {
	assert ifBlock != null;
	assert elseifBlocks != null;
	assert labelName == null || ilabel != null;
	Pif n = new Pif();
	n.setIfBlock(ifBlock);
	n.setCondition(ifguard);
	Pif tmp = n;
	if (elseifBlocks != null) {
	    Iterator<PStatementsBlock> ic = elseifBlocks.iterator();
	    Iterator<PGuard> ig = elseifGuards.iterator();
	    try {
		for (;;) {
		    PStatementsBlock stmtBlock = ic.next();
		    PGuard guard = ig.next();
		    Pif subif = new Pif();
		    PStatement stmt = new PStatement(subif);
		    PStatementsBlock stmtSubBlock = new PStatementsBlock();
		    stmtSubBlock.appendStatement(stmt);
		    subif.setCondition(guard);
		    subif.setIfBlock(stmtBlock);
		    tmp.setElseBlock(stmtSubBlock);
		    tmp = subif;
		}
	    } catch (NoSuchElementException ex) {
	    }
	}
	tmp.setElseBlock(elseBlock);

	PStatement stmt = new PStatement(n);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);

	return stmt;
    }

    public PStatement createSelectStmt(Collection<PStatementsBlock> altBlocks,
            Collection<PGuard> altGuards,
            String labelName,
            CodeInfo ilabel) {
	assert (labelName == null) || (ilabel != null);
	Pselect n = new Pselect();

	if (altBlocks != null) {
	    Iterator<PStatementsBlock> ic = altBlocks.iterator();
	    Iterator<PGuard> ig = altGuards.iterator();
	    try {
		for (;;) {
		    PStatementsBlock stmtBlock = ic.next();
		    PGuard guard = ig.next();

		    n.addBranch(guard, stmtBlock);
		}
	    } catch (NoSuchElementException ex) {
	    }
	}

	PStatement stmt = new PStatement(n);
	addLabelOrReportIfLabelRedefinition(stmt, labelName, ilabel);

	return stmt;
    }
}
