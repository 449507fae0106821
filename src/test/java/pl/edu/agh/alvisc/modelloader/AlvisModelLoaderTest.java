/*
 * Loads the producer_buffer_consumer example with AlvisModelLoader and checks the model it builds.
 * The checks cover agents in XML order with their kind and mode, port directions, the role each
 * port plays in the communication graph, and the connections between ports. Loading also leaves a
 * temporary source file, returned by getSourceCodeTmpFile, which the test deletes at the end.
 */
package pl.edu.agh.alvisc.modelloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import pl.edu.agh.alvisc.alvismodel.PAlvisModel;
import pl.edu.agh.alvisc.alvismodel.pagent.PActiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.PPassiveAgent;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PAgentMode;
import pl.edu.agh.alvisc.alvismodel.pagent.structures.PPort;
import pl.edu.agh.alvisc.alvismodel.structures.PCommunicationGraph;

public class AlvisModelLoaderTest {

    @Test
    public void loadsAgentsPortsAndConnectionsOfTheExampleModel() throws Exception {
        AlvisModelLoader loader = new AlvisModelLoader();
        loader.readAlvisModel(Paths.get("examples/producer_buffer_consumer.alvis"));
        PAlvisModel model = loader.getModel();

        // The list follows the agents' order in the XML file: Producer, Buffer, Consumer.
        List<PAgent> agents = model.getXMLOrderedAgentList();
        assertEquals(3, agents.size());
        PAgent producer = agents.get(0), buffer = agents.get(1), consumer = agents.get(2);
        assertEquals("Producer", producer.getName());
        assertTrue(producer instanceof PActiveAgent);
        assertEquals(PAgentMode.RUNNING, producer.getAgentMode());
        assertTrue(buffer instanceof PPassiveAgent);
        assertEquals(2, buffer.getPPortsByCodeOrder().size());

        PPort send = producer.getPortByName("send"), put = buffer.getPortByName("put");
        PPort get = buffer.getPortByName("get"), recv = consumer.getPortByName("recv");
        assertEquals(PPort.Type.OUT, send.getType());
        assertEquals(PPort.Type.IN, put.getType());
        assertEquals(PPort.Type.OUT, get.getType());
        assertEquals(PPort.Type.IN, recv.getType());

        PCommunicationGraph graph = model.getCommunicationGraph();
        // Each port is looked up by its PID. The expected roles pair the agent kind with the port
        // direction; for example, send is an OUT port of an active agent and is checked as an
        // active output.
        assertTrue(graph.getCommType(send.getPID()).isAOut());
        assertTrue(graph.getCommType(put.getPID()).isPIn());
        assertTrue(graph.getCommType(get.getPID()).isPOut());
        assertTrue(graph.getCommType(recv.getPID()).isAIn());
        // put receives only from send, and get sends only to recv, each given as a one-element
        // list.
        assertEquals(List.of(send.getPID()), graph.getInputConnectionsOf(put.getPID()));
        assertEquals(List.of(recv.getPID()), graph.getOutputConnectionsOf(get.getPID()));
        // delete returns true only if the file existed, so this also checks that loading created
        // it.
        assertTrue(model.getSourceCodeTmpFile().toFile().delete());
    }
}
