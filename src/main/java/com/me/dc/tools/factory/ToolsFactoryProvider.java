/*
 * Hands out one implementation object per tools area: remote connection, its handler, chat,
 * registry, system manager and common tools. Each getter creates its object on first use by
 * loading a class name from ToolsFactoryConstants through reflection. It chooses the probe variant
 * when SyMUtil reports a probe server, else the summary variant for a summary server, else the
 * standalone one. The object is cached in a static field and returned on every later call, so the
 * server-type check runs only until a load succeeds. A failed load is logged and leaves the field
 * null, so that call returns null and the next call tries again.
 */
package com.me.dc.tools.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import static com.me.dc.tools.factory.ToolsFactoryConstants.*;

/**
 * Provides the necessary implementation classes for factory pattern implemented in DesktopCentral Tools module.
 */
public class ToolsFactoryProvider {
    private static Logger logger = Logger.getLogger("ToolsLogger");
    /**
     * Each static field caches one implementation for the life of this class. A field stays null
     * until its getter loads a class without error, and nothing here resets it once set.
     */
    private static RDSInterface rdsInterface =null;
    private static RDSHandlerInterface rdsHandlerInterface=null;
    private static ChatInterface chatInterface=null;
    private static Registryinterface registryinterface=null;
    private static SystemManagerInterface systemManagerInterface=null;
    private static ToolsInterface toolsInterface=null;

    /**
     * Only this getter is synchronized, so concurrent first calls to it are serialized and load
     * the class once.
     */
    public static synchronized RDSInterface getRDSImpl () {
        try {
            if (rdsInterface == null) {
                // The probe check comes first. If a server reports both probe and summary, it gets
                // the probe service, and the summary branch is reached only when the probe check
                // is false.
                if (SyMUtil.isProbeServer()) {
                    // Class.forName followed by newInstance needs the named class to be on the
                    // classpath and to have an accessible no-argument constructor. If it does not
                    // implement RDSInterface, the cast throws ClassCastException, which the catch
                    // below does not handle.
                    rdsInterface = (RDSInterface) Class.forName(REMOTE_CONTROL_PROBE_SERVICE).newInstance();
                }
                else if (SyMUtil.isSummaryServer()) {
                    rdsInterface = (RDSInterface) Class.forName(REMOTE_CONTROL_SUMMARY_SERVICE).newInstance();
                }
                else {
                    rdsInterface = (RDSInterface) Class.forName(REMOTE_CONTROL_STANDALONE_SERVICE).newInstance();
                }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            logger.log(Level.SEVERE,"Exception in getRDSImpl",e);
        }
        // Callers must allow for null here when the class could not be loaded or instantiated.
        return rdsInterface;
    }

    /**
     * Same lazy selection as getRDSImpl, using the handler class names instead of the service
     * names. Without synchronized, two threads arriving while the field is null may each create an
     * instance, and the last assignment is the one kept.
     */
    public static RDSHandlerInterface getRDSHandlerImpl () {
        try {
            if (rdsHandlerInterface == null) {
                if (SyMUtil.isProbeServer()) {
                    rdsHandlerInterface = (RDSHandlerInterface) Class.forName(PROBE_RDS_HANDLER_IMPL).newInstance();
                }
                else if (SyMUtil.isSummaryServer()) {
                    rdsHandlerInterface = (RDSHandlerInterface) Class.forName(SUMMARY_RDS_HANDLER_IMPL).newInstance();
                    
                }
                else {
                    rdsHandlerInterface = (RDSHandlerInterface) Class.forName(STANDALONE_RDS_HANDLER_IMPL).newInstance();
                    }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            logger.log(Level.SEVERE,"Exception in getRDSHandlerImpl",e);
        }
        return rdsHandlerInterface;
    }


    /**
     * Same three-way choice for chat. A load failure returns null rather than an object whose
     * defaults would throw DCAPIException.
     */
    public static ChatInterface getChatImpl(){
        try {
            if(chatInterface == null){
                if(SyMUtil.isProbeServer()){
                    chatInterface = (ChatInterface) Class.forName(CHAT_PROBE_SERVICE).newInstance();
                }
                else if(SyMUtil.isSummaryServer()){
                    chatInterface = (ChatInterface) Class.forName(CHAT_SUMMARY_SERVICE).newInstance();
                }
                else {
                    chatInterface = (ChatInterface) Class.forName(CHAT_STANDALONE_SERVICE).newInstance();
                }
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException e){
            logger.log(Level.SEVERE,"Exception in getChatImpl",e);
        }
        return chatInterface;
    }

    public static Registryinterface getRegistryImpl() {
        try {
            if(registryinterface == null){
                if(SyMUtil.isProbeServer()){
                    registryinterface = (Registryinterface) Class.forName(REGISTRY_PROBE_SERVICE).newInstance();
                }
                else if(SyMUtil.isSummaryServer()){
                    registryinterface = (Registryinterface) Class.forName(REGISTRY_SUMMARY_SERVICE).newInstance();
                }
                else {
                    registryinterface = (Registryinterface) Class.forName(REGISTRY_STANDALONE_SERVICE).newInstance();
                }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            logger.log(Level.SEVERE,"Exception in getRegistryImpl",e);
        }
        return registryinterface;
    }

    public static SystemManagerInterface getSystemManagerImpl() {
        try {
            if(systemManagerInterface == null){
                if(SyMUtil.isProbeServer()){
                    systemManagerInterface = (SystemManagerInterface) Class.forName(SYS_MGR_PROBE_SERVICE).newInstance();
                }
                else if(SyMUtil.isSummaryServer()){
                    systemManagerInterface = (SystemManagerInterface) Class.forName(SYS_MGR_SUMMARY_SERVICE).newInstance();
                }
                else {
                    systemManagerInterface = (SystemManagerInterface) Class.forName(SYS_MGR_STANDALONE_SERVICE).newInstance();
                }
            }

        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            logger.log(Level.SEVERE,"Exception in getSystemManagerImpl",e);
        }
        return systemManagerInterface;
    }

    /**
     * Same pattern for the common tools service. The object is cast to ToolsInterface, so that
     * type must be implemented by whichever of the three constants matches the server type.
     */
    public static ToolsInterface getToolsImpl() {
        try {
            if(toolsInterface == null){
                if(SyMUtil.isProbeServer()){
                    toolsInterface = (ToolsInterface) Class.forName(TOOLS_COMMON_PROBE_SERVICE).newInstance();
                }
                else if(SyMUtil.isSummaryServer()){
                    toolsInterface = (ToolsInterface) Class.forName(TOOLS_COMMON_SUMMARY_SERVICE).newInstance();
                }
                else {
                    toolsInterface = (ToolsInterface) Class.forName(TOOLS_COMMON_STANDALONE_SERVICE).newInstance();
                }
            }

        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            logger.log(Level.SEVERE,"Exception in getToolsImpl",e);
        }
        return toolsInterface;
    }
}
